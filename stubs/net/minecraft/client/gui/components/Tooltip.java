// Stand-in for Minecraft's widget tooltip (net.minecraft.client.gui.components.Tooltip): the text shown while a widget is hovered.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Tooltip {
	final Component message;

	private Tooltip(Component message) {
		this.message = message;
	}

	// create
	public static Tooltip m_257550_(Component message) {
		return new Tooltip(message);
	}
}
