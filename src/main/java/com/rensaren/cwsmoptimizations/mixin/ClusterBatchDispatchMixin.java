/*
 * Marks entity render boundaries for ClusterBatcher. entityBegin receives the entity and its
 * buffer source when EntityRenderDispatcher.render starts, and entityEnd runs at each normal
 * return. The shadow, hitbox and flame passes each start with a sourceBoundary.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.client.ClusterBatcher;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public abstract class ClusterBatchDispatchMixin
{
	@Inject(method = "render", at = @At("HEAD"))
	private void cwsm$begin(Entity entity, double x, double y, double z, float yaw, float partial, PoseStack pose, MultiBufferSource source, int light, CallbackInfo ci)
	{
		ClusterBatcher.INSTANCE.entityBegin(entity, source);
	}

	/**
	 * RETURN injections run only on normal returns, so an exception inside render skips entityEnd.
	 */
	@Inject(method = "render", at = @At("RETURN"))
	private void cwsm$end(Entity entity, double x, double y, double z, float yaw, float partial, PoseStack pose, MultiBufferSource source, int light, CallbackInfo ci)
	{
		ClusterBatcher.INSTANCE.entityEnd();
	}

	/**
	 * The handler is static because renderShadow and renderHitbox are static, while renderFlame
	 * needs its own instance handler.
	 */
	@Inject(method = {"renderShadow", "renderHitbox"}, at = @At("HEAD"))
	private static void cwsm$extras(CallbackInfo ci)
	{
		ClusterBatcher.INSTANCE.sourceBoundary();
	}

	@Inject(method = "renderFlame", at = @At("HEAD"))
	private void cwsm$fire(CallbackInfo ci)
	{
		ClusterBatcher.INSTANCE.sourceBoundary();
	}
}
