// Stand-in for Minecraft's open-link confirmation (net.minecraft.client.gui.screens.ConfirmLinkScreen): Yes and No buttons answer the callback.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
	private final BooleanConsumer callback;
	private final String url;

	public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
		super(Component.m_237115_(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"));
		this.callback = callback;
		this.url = url;
	}

	@Override
	protected void m_7856_() {
		// Only Yes and No are added; Minecraft's screen also has a button that copies the link to
		// the clipboard.
		m_142416_(Button.m_253074_(Component.m_237115_("gui.yes"), button -> callback.accept(true)).m_252987_(f_96543_ / 2 - 155, f_96544_ / 6 + 96, 150, 20).m_253136_());
		m_142416_(Button.m_253074_(Component.m_237115_("gui.no"), button -> callback.accept(false)).m_252987_(f_96543_ / 2 + 5, f_96544_ / 6 + 96, 150, 20).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 70, 0xFFFFFFFF);
		graphics.m_280137_(f_96547_, url, f_96543_ / 2, 90, 0xFFFFFFFF);
		super.m_88315_(graphics, mouseX, mouseY, partialTick);
	}
}
