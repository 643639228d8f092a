// Stand-in for Minecraft's level loading screen (net.minecraft.client.gui.screens.ReceivingLevelScreen): only its type is checked.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
	public ReceivingLevelScreen() {
		super(Component.m_237119_());
	}
}
