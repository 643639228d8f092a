// Stand-in for Minecraft's block entity renderer (net.minecraft.client.renderer.blockentity.BlockEntityRenderer).
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Lacks Minecraft's default view-distance and off-screen render methods.
 */
public interface BlockEntityRenderer<T extends BlockEntity> {
	// render
	void m_6922_(T tile, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay);
}
