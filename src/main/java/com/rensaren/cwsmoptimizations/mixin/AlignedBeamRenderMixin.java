/*
 * Redirects the tractor beam drawn by the storm's head model so it follows the geometry from
 * `StormBeamGeometry`, or from `PrehealBeam` while a head is warming up. `setupAnimations` records
 * which head is being drawn. The start of `renderTractorBeam` then computes a brightness gain and
 * a world-aligned pose, or cancels the draw entirely. Within that render call, the beam length,
 * buffer type, vertex colours and pose lookup are each replaced using that shared per-instance
 * state. The index must therefore be set by `setupAnimations` before each beam render.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.client.feature.DynamicBeamRenderType;
import com.rensaren.cwsmoptimizations.client.feature.DynamicTractorBeam;
import com.rensaren.cwsmoptimizations.client.feature.PrehealBeam;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;
import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.HeadModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = HeadModel.class, remap = false)
public abstract class AlignedBeamRenderMixin {
    @Shadow
    public float scale;
    @Shadow
    @Final
    protected ModelPart head;
    @Unique
    private int cwsm$index;
    /**
     * Brightness multiplier for the current beam, set at the start of each render and applied to
     * every vertex colour.
     */
    @Unique
    private float cwsm$beamGain = 1.0F;
    /**
     * Pose replacing the model's own during one beam render; null means the original pose is used
     * unchanged.
     */
    @Unique
    private PoseStack.Pose cwsm$alignedPose;
    @Inject(method = "setupAnimations", at = @At("RETURN"))
    private void cwsm$head(LivingEntity entity, float limb,
                           float speed, float age, float yaw,
                           int head, CallbackInfo ci) {
        cwsm$index = head;
    }

    @Inject(method = "renderTractorBeam", at = @At("HEAD"), cancellable = true)
    private void cwsm$pose(LivingEntity entity, PoseStack stack,
                           MultiBufferSource buffers, int overlay,
                           float red, float green, float blue,
                           float alpha, float partial, double cutoff,
                           float endAlpha, CallbackInfo ci) {
        // Both fields are reset first so values from a previous head or entity never leak into
        // this draw.
        cwsm$alignedPose = null;
        cwsm$beamGain = 1.0F;
        if (!(entity instanceof WitherStormEntity storm)) {
            return;
        }
        cwsm$beamGain = DynamicTractorBeam.gain(storm, cwsm$index, partial);
        // 1/255 is the smallest step an 8-bit colour channel can show, so a lower gain draws
        // nothing visible. With the dynamic beam on, all three local colour parameters at 0 also
        // blank it.
        boolean off = cwsm$beamGain < 1.0F / 255.0F ||
                DynamicTractorBeam.enabled(storm) && Math.max(
                        FeatureParameter.LOCAL_BEAM_RED.get(),
                        Math.max(FeatureParameter.LOCAL_BEAM_GREEN.get(),
                                FeatureParameter.LOCAL_BEAM_BLUE.get())) == 0;
        if (off) {
            ci.cancel();
            return;
        }
        StormBeamGeometry.Beam beam = cwsm$frame(storm, partial);
        if (beam == null) {
            return;
        }
        PoseStack draw = new PoseStack();
        // Copies both the position matrix and the normal matrix of the incoming pose, leaving the
        // caller's stack untouched.
        draw.m_85850_().m_252922_().set(stack.m_85850_().m_252922_());
        draw.m_85850_().m_252943_().set(stack.m_85850_().m_252943_());
        // The beam origin is in world coordinates; subtracting the interpolated entity position
        // makes it relative to the entity, as the incoming pose expects.
        Vec3 point = beam.origin().m_82492_(
                Mth.m_14139_(partial, storm.f_19854_, storm.m_20185_()),
                Mth.m_14139_(partial, storm.f_19855_, storm.m_20186_()),
                Mth.m_14139_(partial, storm.f_19856_, storm.m_20189_())
        );
        draw.m_85837_(point.f_82479_, point.f_82480_, point.f_82481_);
        Vec3 forward = beam.direction();
        Vec3 up = beam.up();
        Vec3 right = beam.right();
        // Rotation whose rows are the reversed beam axis, its up and its right vector.
        Matrix4f matrix = new Matrix4f()
                .m00((float) -forward.f_82479_).m01((float) -forward.f_82480_).m02((float) -forward.f_82481_)
                .m10((float) up.f_82479_).m11((float) up.f_82480_).m12((float) up.f_82481_)
                .m20((float) right.f_82479_).m21((float) right.f_82480_).m22((float) right.f_82481_);
        draw.m_252781_(new Quaternionf().setFromNormalized(matrix));
        // Applying the model scale after aligning keeps the model's own beam units; `cwsm$length`
        // divides by the same scale so the drawn length still equals the world length.
        draw.m_85841_(scale, scale, scale);
        cwsm$alignedPose = draw.m_85850_();
    }

    @Unique
    private StormBeamGeometry.Beam cwsm$frame(WitherStormEntity storm, float partial) {
        // Both sources are asked for the same head index and partial tick in the pose and length
        // hooks, so a render uses one geometry for both.
        return DynamicTractorBeam.warming(storm, cwsm$index) ?
                PrehealBeam.get(storm, cwsm$index, partial, head, scale) :
                StormBeamGeometry.get(storm, cwsm$index, partial);
    }

    @Redirect(
            method = "renderTractorBeam",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/MultiBufferSource;"
                            + "getBuffer(Lnet/minecraft/client/renderer/RenderType;)"
                            + "Lcom/mojang/blaze3d/vertex/VertexConsumer;",
                    remap = true
            )
    )
    private VertexConsumer cwsm$transparentDepth(MultiBufferSource source, RenderType nativeType) {
        // Every beam buffer request is swapped for the mod's fading render type, whatever type the
        // model asked for.
        return source.m_6299_(DynamicBeamRenderType.FADING);
    }

    @ModifyVariable(
            method = "renderTractorBeam",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private double cwsm$length(double cutoff, LivingEntity entity, PoseStack stack,
                               MultiBufferSource buffers, int overlay,
                               float red, float green, float blue,
                               float alpha, float partial, double original,
                               float endAlpha) {
        if (entity instanceof WitherStormEntity storm) {
            StormBeamGeometry.Beam beam = cwsm$frame(storm, partial);
            if (beam != null) {
                // Converts the world-space length into model units; with length 270 and scale 2
                // the model draws 135 units, which the scaled pose maps back to 270.
                return beam.length() / scale;
            }
        }
        // Non-storm entities, or heads with no beam geometry, keep the original cutoff.
        return cutoff;
    }

    @Redirect(
            method = "renderTractorBeam",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/VertexConsumer;"
                            + "color(FFFF)Lcom/mojang/blaze3d/vertex/VertexConsumer;",
                    remap = true
            )
    )
    private VertexConsumer cwsm$flicker(VertexConsumer consumer, float red, float green, float blue,
                                        float alpha, LivingEntity entity, PoseStack stack,
                                        MultiBufferSource buffers, int overlay,
                                        float sourceRed, float sourceGreen, float sourceBlue,
                                        float sourceAlpha, float partial, double cutoff,
                                        float endAlpha) {
        boolean on = entity instanceof WitherStormEntity storm &&
                DynamicTractorBeam.enabled(storm);
        if (!on) {
            return consumer.m_85950_(red, green, blue, alpha);
        }
        // Each channel is scaled by the gain and by its local parameter read as a percentage, then
        // clamped to 0..1. For example, red 1.0 with gain 0.5 and parameter 150 gives 0.75, and
        // parameter 300 at gain 1 clamps to 1. Alpha uses only the gain.
        return consumer.m_85950_(
                Mth.m_14036_(red * cwsm$beamGain * (on ?
                        FeatureParameter.LOCAL_BEAM_RED.get() / 100.0F : 1.0F), 0.0F, 1.0F),
                Mth.m_14036_(green * cwsm$beamGain * (on ?
                        FeatureParameter.LOCAL_BEAM_GREEN.get() / 100.0F : 1.0F), 0.0F, 1.0F),
                Mth.m_14036_(blue * cwsm$beamGain * (on ?
                        FeatureParameter.LOCAL_BEAM_BLUE.get() / 100.0F : 1.0F), 0.0F, 1.0F),
                Mth.m_14036_(alpha * cwsm$beamGain, 0.0F, 1.0F)
        );
    }

    @Redirect(
            method = "renderTractorBeam",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/PoseStack;"
                            + "last()Lcom/mojang/blaze3d/vertex/PoseStack$Pose;",
                    remap = true
            )
    )
    private PoseStack.Pose cwsm$matrix(PoseStack stack) {
        // Falls back to the stack's own pose whenever the start-of-render hook found no storm
        // geometry.
        return cwsm$alignedPose == null ? stack.m_85850_() : cwsm$alignedPose;
    }
}
