// Stand-in for Minecraft's chest renderer (net.minecraft.client.renderer.blockentity.ChestRenderer): draws nothing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Built without the context Minecraft's constructor requires.
 */
public class ChestRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {
	@Override
	public void m_6922_(T tile, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
	}
}
