// Stand-in for Minecraft's widget base (net.minecraft.client.gui.components.AbstractWidget): bounds, message, active/visible, hover, click and tooltip.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public abstract class AbstractWidget implements Renderable, GuiEventListener {
	// width
	protected int f_93618_;
	// height
	protected int f_93619_;
	private int x;
	private int y;
	private Component message;
	// isHovered
	protected boolean f_93622_;
	// active
	public boolean f_93623_ = true;
	// visible
	public boolean f_93624_ = true;
	private boolean focused;
	private Tooltip tooltip;

	public AbstractWidget(int x, int y, int width, int height, Component message) {
		this.x = x;
		this.y = y;
		this.f_93618_ = width;
		this.f_93619_ = height;
		this.message = message;
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		if (!f_93624_) return;
		f_93622_ = within(mouseX, mouseY);
		m_87963_(graphics, mouseX, mouseY, partialTick);
		// The tooltip is drawn at once as plain lines with no background; Minecraft hands it to
		// the screen to draw after the widgets.
		if (f_93622_ && tooltip != null) {
			// The tooltip is drawn as wrapped lines next to the mouse.
			Font font = Minecraft.m_91087_().f_91062_;
			int lineY = mouseY + 12;
			for (FormattedCharSequence line : font.m_92923_(tooltip.message, 170)) {
				graphics.m_280648_(font, line, mouseX + 12, lineY, 0xFFFFFFFF);
				lineY += 10;
			}
		}
	}

	// renderWidget
	protected abstract void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

	private boolean within(double mouseX, double mouseY) {
		return mouseX >= x && mouseY >= y && mouseX < x + f_93618_ && mouseY < y + f_93619_;
	}

	@Override
	public boolean m_6375_(double mouseX, double mouseY, int button) {
		// No click sound is played, unlike Minecraft.
		if (!f_93623_ || !f_93624_ || button != 0 || !within(mouseX, mouseY)) return false;
		m_5716_(mouseX, mouseY);
		return true;
	}

	// onClick
	public void m_5716_(double mouseX, double mouseY) {
	}

	@Override
	public boolean m_5953_(double mouseX, double mouseY) {
		return f_93623_ && f_93624_ && within(mouseX, mouseY);
	}

	// isHoveredOrFocused
	public boolean m_198029_() {
		return f_93622_ || focused;
	}

	@Override
	public void m_93692_(boolean focused) {
		this.focused = focused;
	}

	@Override
	public boolean m_93696_() {
		return focused;
	}

	// getX
	public int m_252754_() {
		return x;
	}

	// getY
	public int m_252907_() {
		return y;
	}

	// setY
	public void m_253211_(int y) {
		this.y = y;
	}

	// getWidth
	public int m_5711_() {
		return f_93618_;
	}

	// getHeight
	public int m_93694_() {
		return f_93619_;
	}

	// Forge's setHeight
	public void setHeight(int height) {
		this.f_93619_ = height;
	}

	// getMessage
	public Component m_6035_() {
		return message;
	}

	// setMessage
	public void m_93666_(Component message) {
		this.message = message;
	}

	// setTooltip
	public void m_257544_(Tooltip tooltip) {
		this.tooltip = tooltip;
	}
}
