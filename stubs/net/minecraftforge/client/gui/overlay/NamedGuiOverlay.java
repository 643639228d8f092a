// Stand-in for Forge's named HUD overlay (net.minecraftforge.client.gui.overlay.NamedGuiOverlay): the overlay's id.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

public record NamedGuiOverlay(ResourceLocation id) {
}
