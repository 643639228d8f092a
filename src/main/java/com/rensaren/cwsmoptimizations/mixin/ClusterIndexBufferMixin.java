/*
 * Surrounds the block-cluster draw in BlockClusterRenderer.render with ClusterIndexBuffers.enter
 * and leave. Code reached during that single buildAndOrRender call runs inside this scope.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.client.ClusterIndexBuffers;

import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderType;

import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;
import nonamecrackers2.witherstormmod.client.instancing.RenderBufferer;
import nonamecrackers2.witherstormmod.client.renderer.entity.BlockClusterRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = BlockClusterRenderer.class, remap = false)
public abstract class ClusterIndexBufferMixin
{
	/**
	 * Wraps the cluster draw call with its arguments unchanged. The handler has no receiver
	 * parameter because buildAndOrRender is called statically. Outer remap = true maps the vanilla
	 * render name, while the RenderBufferer target stays unmapped.
	 */
	@Redirect(
			method = "render(Lnonamecrackers2/witherstormmod/common/entity/BlockClusterEntity;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V",
			at = @At(
					value = "INVOKE",
					target = "Lnonamecrackers2/witherstormmod/client/instancing/RenderBufferer;buildAndOrRender(Ljava/lang/Object;Lnet/minecraft/client/renderer/RenderType;Ljava/util/function/Supplier;Lnonamecrackers2/witherstormmod/client/instancing/BufferedInstance$Bufferable;Lcom/mojang/blaze3d/vertex/PoseStack;IIFFFF)V",
					remap = false
			),
			remap = true
	)
	private void cwsm$privateClusterIndices(Object key, RenderType type, Supplier<Boolean> remove, BufferedInstance.Bufferable draw, PoseStack stack, int light, int overlay, float r, float g, float b, float a)
	{
		// leave sits in finally, so every enter is paired with a leave even when the draw throws.
		ClusterIndexBuffers.enter();
		try
		{
			// The same eleven arguments are forwarded in their original order, so the draw behaves
			// as before apart from the surrounding scope.
			RenderBufferer.buildAndOrRender(key, type, remove, draw, stack, light, overlay, r, g, b, a);
		} finally
		{
			ClusterIndexBuffers.leave();
		}
	}
}
