/*
 * Calls ClusterBatcher.sourceBoundary before any RenderTarget is bound for writing or cleared, so
 * every change of render target starts at a boundary.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.rensaren.cwsmoptimizations.client.ClusterBatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(RenderTarget.class)
public abstract class ClusterBatchTargetMixin
{
	@Inject(method = {"bindWrite", "clear"}, at = @At("HEAD"))
	private void cwsm$targetBoundary(CallbackInfo ci)
	{
		ClusterBatcher.INSTANCE.sourceBoundary();
	}
}
