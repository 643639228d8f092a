// Stand-in for Minecraft's hurt/white overlay texture (net.minecraft.client.renderer.texture.OverlayTexture): only the packed "no overlay" value.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
	// NO_OVERLAY: u 0, v 10
	public static final int f_118083_ = 10 << 16;
}
