// Stand-in for the host mod's library config home screen (nonamecrackers2.crackerslib.client.gui.ConfigHomeScreen): a title logo, option buttons and an exit button.
package nonamecrackers2.crackerslib.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import nonamecrackers2.crackerslib.client.gui.title.TitleLogo;

public class ConfigHomeScreen extends Screen {
	private final TitleLogo logo;
	private final Screen previous;

	public ConfigHomeScreen(Component title, TitleLogo logo, Screen previous) {
		super(title);
		this.logo = logo;
		this.previous = previous;
	}

	@Override
	protected void m_7856_() {
		int x = this.f_96543_ / 2 - 100;
		int y = 20 + this.logo.getHeight() + 10;
		for (String type : new String[] {"client", "common", "server"}) {
			this.m_142416_(Button.m_253074_(Component.m_237115_("gui.crackerslib.button." + type + ".title"), button -> {}).m_252987_(x, y, 200, 20).m_253136_());
			y += 24;
		}
		this.m_142416_(Button.m_253074_(Component.m_237115_("gui.crackerslib.button.exit.title"), button -> this.f_96541_.m_91152_(this.previous)).m_252987_(x, this.f_96544_ - 30, 200, 20).m_253136_());
	}

	@Override
	public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
		this.logo.blit(graphics, (this.f_96543_ - this.logo.getWidth()) / 2, 20, partialTicks);
		super.m_88315_(graphics, mouseX, mouseY, partialTicks);
	}
}
