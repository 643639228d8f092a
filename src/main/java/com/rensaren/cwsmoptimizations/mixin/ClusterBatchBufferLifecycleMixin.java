/*
 * Notifies ClusterBatcher around VertexBuffer use. bindingBarrier runs before every
 * _drawWithShader call. beforeMutation receives the buffer before it is closed or uploaded, ahead
 * of any change to its contents.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.VertexBuffer;
import com.rensaren.cwsmoptimizations.client.ClusterBatcher;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VertexBuffer.class)
public abstract class ClusterBatchBufferLifecycleMixin
{
	@Inject(method = "_drawWithShader", at = @At("HEAD"))
	private void cwsm$draw(CallbackInfo ci)
	{
		ClusterBatcher.INSTANCE.bindingBarrier();
	}

	@Inject(method = {"close", "upload"}, at = @At("HEAD"))
	private void cwsm$mutation(CallbackInfo ci)
	{
		ClusterBatcher.INSTANCE.beforeMutation((VertexBuffer) (Object) this);
	}
}
