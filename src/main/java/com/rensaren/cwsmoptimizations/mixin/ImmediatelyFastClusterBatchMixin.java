/*
 * Hooks an optional batching buffer source class so that ClusterBatcher hears of every point where
 * that source hands out or flushes buffers. The boundary call is made before the source's own code
 * runs, in getting a buffer, ending the last batch, ending all batches and ending one layer.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.ClusterBatchSourceBoundary;
import com.rensaren.cwsmoptimizations.client.ClusterBatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo @Mixin(targets="net.raphimc.immediatelyfast.feature.core.BatchableBufferSource",remap=false)
public abstract class ImmediatelyFastClusterBatchMixin implements ClusterBatchSourceBoundary{
	/**
	 * Runs before a buffer is returned, so the batcher sees the boundary before any new vertices
	 * reach this source.
	 */
	@Inject(method={"getBuffer(Lnet/minecraft/client/renderer/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;","m_6299_(Lnet/minecraft/client/renderer/RenderType;)Lcom/mojang/blaze3d/vertex/VertexConsumer;"},at=@At("HEAD"),require=1)private void cwsm$beforeGet(CallbackInfoReturnable<?> ci){ClusterBatcher.INSTANCE.sourceBoundary();}
	@Inject(method={"endLastBatch()V","m_173043_()V"},at=@At("HEAD"),require=1)private void cwsm$beforeLast(CallbackInfo ci){ClusterBatcher.INSTANCE.sourceBoundary();}
	@Inject(method={"endBatch()V","m_109911_()V"},at=@At("HEAD"),require=1)private void cwsm$beforeAll(CallbackInfo ci){ClusterBatcher.INSTANCE.sourceBoundary();}
	/**
	 * All four hooks make the same call; only the trigger differs.
	 */
	@Inject(method={"endBatch(Lnet/minecraft/client/renderer/RenderType;)V","m_109912_(Lnet/minecraft/client/renderer/RenderType;)V"},at=@At("HEAD"),require=1)private void cwsm$beforeLayer(CallbackInfo ci){ClusterBatcher.INSTANCE.sourceBoundary();}
}
