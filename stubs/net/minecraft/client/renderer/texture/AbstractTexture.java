// Stand-in for Minecraft's texture base (net.minecraft.client.renderer.texture.AbstractTexture): no GL texture behind it.
package net.minecraft.client.renderer.texture;

public abstract class AbstractTexture {
}
