package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.client.feature.StormRenderTransform;

import nonamecrackers2.witherstormmod.client.renderer.entity.AbstractWitherStormRenderer;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invokers expose the renderer's setupRotations and scale through StormRenderTransform, so other
 * code can apply the storm's pose transforms. Both are vanilla renderer names, so each invoker keeps
 * remap = true while this class has remap = false.
 */
@Mixin(value = AbstractWitherStormRenderer.class, remap = false)
public interface StormRenderTransformMixin extends StormRenderTransform
{
    @Override
    @Invoker(value = "setupRotations", remap = true)
    void cwsm$rotations(WitherStormEntity entity, PoseStack pose, float ageInTicks, float bodyYaw, float partialTicks);

    @Override
    @Invoker(value = "scale", remap = true)
    void cwsm$scale(WitherStormEntity entity, PoseStack pose, float partialTicks);
}
