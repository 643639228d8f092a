/*
 * Calls ClusterBatcher.sourceBoundary when LevelRenderer.renderLevel starts and again at each of
 * its normal returns, so every level render has a boundary at both ends.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.ClusterBatcher;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class ClusterBatchLevelMixin
{
	@Inject(method = "renderLevel", at = @At("HEAD"))
	private void cwsm$begin(CallbackInfo ci)
	{
		ClusterBatcher.INSTANCE.sourceBoundary();
	}

	@Inject(method = "renderLevel", at = @At("RETURN"))
	private void cwsm$end(CallbackInfo ci)
	{
		ClusterBatcher.INSTANCE.sourceBoundary();
	}
}
