/*
 * Poses a HeadModel for its tractor beam render while the storm's transformation progress is below
 * 1.0. The head index comes from the last setupAnimations call, so that call must precede
 * renderTractorBeam for the right head to be posed. A CemTransitionPose.Head is created on first
 * use and reused afterwards. It is applied at the start of the beam render and restored at its
 * end.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.client.feature.CemTransitionPose;
import com.rensaren.cwsmoptimizations.client.feature.TransformationVisuals;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.LivingEntity;

import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.HeadModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HeadModel.class, remap = false)
public abstract class TransformationBeamMixin {

    /**
     * Holds the headIndex from the most recent setupAnimations; it is zero until that has run.
     */
    @Unique private int cwsm$headIndex;
    @Unique private CemTransitionPose.Head cwsm$beamPose;

    @Inject(method = "setupAnimations", at = @At("RETURN"))
    private void cwsm$index(LivingEntity mob, float leg, float swing, float bob,
                            float yaw, int headIndex, CallbackInfo ci) {
        this.cwsm$headIndex = headIndex;
    }

    // While the transformation is unfinished, the head is posed for the beam render and restored afterwards.
    @Inject(method = "renderTractorBeam", at = @At("HEAD"))
    private void cwsm$beam(LivingEntity mob, PoseStack pose, MultiBufferSource buffers, int light,
                           float r, float g, float b, float alpha, float partialTick,
                           double lenPercent, float heightMul, CallbackInfo ci) {
        if (!(mob instanceof WitherStormEntity storm)) return;
        float progress = TransformationVisuals.progress(storm, partialTick);
        // At progress 1.0 or above, no pose is applied and the pose object is not created.
        if (progress >= 1.0F) return;
        if (this.cwsm$beamPose == null) {
            this.cwsm$beamPose = new CemTransitionPose.Head((HeadModel) (Object) this);
        }
        this.cwsm$beamPose.apply(progress, this.cwsm$headIndex);
    }

    @Inject(method = "renderTractorBeam", at = @At("RETURN"))
    private void cwsm$end(CallbackInfo ci) {
        // Restore runs whenever a pose object exists, including renders where no pose was applied
        // because progress had reached 1.0.
        if (this.cwsm$beamPose != null) this.cwsm$beamPose.restore();
    }
}
