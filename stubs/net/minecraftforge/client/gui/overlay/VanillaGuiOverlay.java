// Stand-in for Forge's vanilla HUD overlays (net.minecraftforge.client.gui.overlay.VanillaGuiOverlay): the ones this mod names.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
	HOTBAR("hotbar");

	private final ResourceLocation id;

	VanillaGuiOverlay(String path) {
		id = new ResourceLocation("minecraft", path);
	}

	public ResourceLocation id() {
		return id;
	}
}
