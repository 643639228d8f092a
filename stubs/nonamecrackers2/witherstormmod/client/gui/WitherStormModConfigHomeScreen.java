// Stand-in for the host mod's config home screen (nonamecrackers2.witherstormmod.client.gui.WitherStormModConfigHomeScreen), the screen this mod adds its Feature Lab button to.
package nonamecrackers2.witherstormmod.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.crackerslib.client.gui.ConfigHomeScreen;
import nonamecrackers2.crackerslib.client.gui.title.TitleLogo;

public class WitherStormModConfigHomeScreen extends ConfigHomeScreen {
	public WitherStormModConfigHomeScreen(Screen previous) {
		super(Component.m_237115_("gui.witherstormmod.config.title"), new TitleLogo(new ResourceLocation("witherstormmod", "textures/gui/title.png"), 256, 64), previous);
	}
}
