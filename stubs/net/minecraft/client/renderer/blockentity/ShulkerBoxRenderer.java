// Stand-in for Minecraft's shulker box renderer (net.minecraft.client.renderer.blockentity.ShulkerBoxRenderer): draws nothing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

/**
 * Built without the context Minecraft's constructor requires.
 */
public class ShulkerBoxRenderer implements BlockEntityRenderer<ShulkerBoxBlockEntity> {
	@Override
	public void m_6922_(ShulkerBoxBlockEntity tile, float partialTick, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
	}
}
