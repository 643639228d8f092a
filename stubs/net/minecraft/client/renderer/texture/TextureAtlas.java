// Stand-in for Minecraft's sprite atlas (net.minecraft.client.renderer.texture.TextureAtlas): only the block atlas location.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
	// LOCATION_BLOCKS
	public static final ResourceLocation f_118259_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
}
