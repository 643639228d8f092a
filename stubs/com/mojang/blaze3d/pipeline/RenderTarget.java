// Stand-in for Minecraft's framebuffer (com.mojang.blaze3d.pipeline.RenderTarget): named as a mixin target only.
package com.mojang.blaze3d.pipeline;

public abstract class RenderTarget {
}
