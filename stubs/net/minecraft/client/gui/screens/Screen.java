// Stand-in for Minecraft's screen (net.minecraft.client.gui.screens.Screen): init through Minecraft.setScreen, widget lists, render, and mouse/key dispatch.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class Screen implements Renderable, GuiEventListener {
	// title
	protected final Component f_96539_;
	private final List<GuiEventListener> children = new ArrayList<>();
	private final List<Renderable> renderables = new ArrayList<>();
	// minecraft
	protected Minecraft f_96541_;
	// font
	protected Font f_96547_;
	// width
	public int f_96543_;
	// height
	public int f_96544_;
	private GuiEventListener focused;

	protected Screen(Component title) {
		this.f_96539_ = title;
	}

	// init: sets the size, builds the widgets, then lets Forge listeners add theirs
	public void m_6575_(Minecraft minecraft, int width, int height) {
		this.f_96541_ = minecraft;
		this.f_96547_ = minecraft.f_91062_;
		this.f_96543_ = width;
		this.f_96544_ = height;
		m_232761_();
		// Only Init.Post is posted; Forge also posts Init.Pre before the widgets are built.
		MinecraftForge.EVENT_BUS.post(new ScreenEvent.Init.Post(this, listener -> {
			children.add(listener);
			if (listener instanceof Renderable renderable) renderables.add(renderable);
		}));
	}

	// rebuildWidgets
	protected void m_232761_() {
		children.clear();
		renderables.clear();
		m_7522_(null);
		m_7856_();
	}

	// init
	protected void m_7856_() {
	}

	// addRenderableWidget
	protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
		renderables.add(widget);
		children.add(widget);
		return widget;
	}

	// children
	public List<? extends GuiEventListener> m_6702_() {
		return children;
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		for (Renderable renderable : List.copyOf(renderables)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
	}

	// tick
	public void m_86600_() {
	}

	// onClose
	public void m_7379_() {
		f_96541_.m_91152_(null);
	}

	// removed
	public void m_7861_() {
	}

	// isPauseScreen
	public boolean m_7043_() {
		return true;
	}

	// setFocused
	public void m_7522_(GuiEventListener listener) {
		if (focused != null) focused.m_93692_(false);
		if (listener != null) listener.m_93692_(true);
		focused = listener;
	}

	// The first child that takes the click gets the focus.
	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		for (GuiEventListener child : List.copyOf(children)) {
			if (child.m_6375_(mouseX, mouseY, button)) {
				// Drag state is not set, unlike Minecraft, which starts dragging on a left click.
				if (children.contains(child)) m_7522_(child);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean m_6050_(double mouseX, double mouseY, double delta) {
		for (GuiEventListener child : List.copyOf(children)) if (child.m_5953_(mouseX, mouseY)) return child.m_6050_(mouseX, mouseY, delta);
		return false;
	}

	// Escape closes the screen; other keys go to the focused widget.
	@Override
	public boolean m_7933_(int key, int scanCode, int modifiers) {
		// Escape closes without checking shouldCloseOnEsc, and Tab or the arrow keys do not move
		// focus between widgets as they do in Minecraft.
		if (key == 256) {
			m_7379_();
			return true;
		}
		return focused != null && focused.m_7933_(key, scanCode, modifiers);
	}

	@Override
	public boolean m_5534_(char character, int modifiers) {
		return focused != null && focused.m_5534_(character, modifiers);
	}

	@Override
	public void m_93692_(boolean focused) {
	}

	@Override
	public boolean m_93696_() {
		return false;
	}
}
