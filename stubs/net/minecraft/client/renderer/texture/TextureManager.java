// Stand-in for Minecraft's texture manager (net.minecraft.client.renderer.texture.TextureManager): loaded textures by location; a missing one is loaded as a SimpleTexture.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureManager {
	// byPath
	public final Map<ResourceLocation, AbstractTexture> f_118468_ = new HashMap<>();

	// getTexture
	public AbstractTexture m_118506_(ResourceLocation location) {
		return f_118468_.computeIfAbsent(location, SimpleTexture::new);
	}

	// bindForSetup: loads the texture if needed
	public void m_174784_(ResourceLocation location) {
		m_118506_(location);
	}

	// release
	public void m_118513_(ResourceLocation location) {
		f_118468_.remove(location);
	}
}
