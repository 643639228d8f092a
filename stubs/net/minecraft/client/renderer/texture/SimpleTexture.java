// Stand-in for Minecraft's single-image texture (net.minecraft.client.renderer.texture.SimpleTexture): loaded by location; no image behind it.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class SimpleTexture extends AbstractTexture {
	public SimpleTexture(ResourceLocation location) {
	}
}
