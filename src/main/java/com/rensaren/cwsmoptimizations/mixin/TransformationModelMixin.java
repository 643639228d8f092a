/*
 * Poses the storm model's tentacles and heads according to transformation progress during
 * AbstractWitherStormModel.render. beginModel is called at the start of render and endModel at its
 * end. The scaleMass and renderHead hooks read modelProgress() in between, so they rely on running
 * inside that render call. Tentacle and head pose objects are created on first use and reused, and
 * each apply is paired with a restore at the matching RETURN.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.client.feature.CemTransitionPose;
import com.rensaren.cwsmoptimizations.client.feature.TransformationVisuals;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.AbstractWitherStormModel;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.HeadModel;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.TentacleModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbstractWitherStormModel.class, remap = false)
public abstract class TransformationModelMixin {

    @Shadow protected TentacleModel[] tentacles;
    @Shadow @Final public Int2ObjectMap<HeadModel<WitherStormEntity>> heads;

    @Unique private CemTransitionPose.Tentacles cwsm$tentaclePoses;
    /**
     * One pose slot for each head index 0 to 2; indexes outside that range are never posed.
     */
    @Unique private final CemTransitionPose.Head[] cwsm$headPoses = new CemTransitionPose.Head[3];

    // The transformation progress is fixed for the whole model render; tentacles are posed here and restored at RETURN.
    @Inject(method = "render", at = @At("HEAD"))
    private void cwsm$start(WitherStormEntity storm, PoseStack pose, MultiBufferSource buffers,
                            RenderType render, RenderType eyes, RenderType lightning, RenderType beam,
                            int light, int overlay, float r, float g, float b, float a, CallbackInfo ci) {
        TransformationVisuals.beginModel(storm);
        // At 1.0 or above the tentacles are left as they are. The pose object is only built once
        // progress is first below 1.0.
        if (TransformationVisuals.modelProgress() < 1.0F) {
            if (this.cwsm$tentaclePoses == null) {
                this.cwsm$tentaclePoses = new CemTransitionPose.Tentacles(this.tentacles);
            }
            this.cwsm$tentaclePoses.apply(TransformationVisuals.modelProgress());
        }
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void cwsm$end(CallbackInfo ci) {
        if (this.cwsm$tentaclePoses != null) this.cwsm$tentaclePoses.restore();
        TransformationVisuals.endModel();
    }

    @Inject(method = "scaleMass", at = @At("TAIL"))
    private void cwsm$mass(PoseStack pose, CallbackInfo ci) {
        // Runs after the original scaleMass has worked on the pose stack, then passes that stack
        // and the render's progress to CemTransitionPose.mass.
        CemTransitionPose.mass(pose, TransformationVisuals.modelProgress());
    }

    @Inject(method = "renderHead", at = @At("HEAD"))
    private void cwsm$head(int which, WitherStormEntity storm, PoseStack pose, VertexConsumer buf,
                           int overlay, int light, float r, float g, float b, float a, CallbackInfo ci) {
        // Out-of-range indexes return here so they cannot overflow the three-slot array; for
        // example, which = 3 or which = -1 is skipped.
        if (which < 0 || which >= 3 || TransformationVisuals.modelProgress() >= 1.0F) return;
        if (this.cwsm$headPoses[which] == null) {
            // At first use the pose is bound to the HeadModel that heads holds for this index.
            this.cwsm$headPoses[which] = new CemTransitionPose.Head(this.heads.get(which));
        }
        this.cwsm$headPoses[which].apply(TransformationVisuals.modelProgress(), which);
    }

    @Inject(method = "renderHead", at = @At("RETURN"))
    private void cwsm$headEnd(int which, WitherStormEntity storm, PoseStack pose, VertexConsumer buf,
                              int overlay, int light, float r, float g, float b, float a, CallbackInfo ci) {
        // Restore runs whenever a pose exists for the index, without re-checking progress, so it
        // matches any apply made at HEAD.
        if (which >= 0 && which < 3 && this.cwsm$headPoses[which] != null) this.cwsm$headPoses[which].restore();
    }
}
