/*
 * Redirects the two renderHeads calls in the storm model's render; the first (ordinal 0) draws the
 * hurt layer and the second draws the healthy layer. If HEAD_INJURY_BLEND and DYNAMIC_BEAM are
 * both off, the storm is dead or playing dead, or its phase is below 4, both calls run unchanged.
 * Otherwise each head is drawn on its own with a weight. That weight is the injury amount from
 * HeadInjuryBlend, or 1 or 0 from isHeadInjured; the healthy layer uses the rest, scaled by
 * DynamicTractorBeam.eye.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.client.feature.DynamicTractorBeam;
import com.rensaren.cwsmoptimizations.client.feature.HeadInjuryBlend;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import java.util.function.Predicate;

import net.minecraft.client.Minecraft;

import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.AbstractWitherStormModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = AbstractWitherStormModel.class, remap = false)
public abstract class HeadInjuryBlendMixin {
    @Redirect(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnonamecrackers2/witherstormmod/client/renderer/entity/model/witherstorm/AbstractWitherStormModel;renderHeads(Ljava/util/function/Predicate;Lnonamecrackers2/witherstormmod/common/entity/WitherStormEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", ordinal = 0)
    )
    private void cwsm$hurt(final AbstractWitherStormModel model, final Predicate<Integer> filter, final WitherStormEntity entity, final PoseStack stack, final VertexConsumer consumer, final int overlay, final int light, final float r, final float g, final float b, final float a) {
        cwsm$layer(model, filter, entity, stack, consumer, overlay, light, r, g, b, a, true);
    }

    @Redirect(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnonamecrackers2/witherstormmod/client/renderer/entity/model/witherstorm/AbstractWitherStormModel;renderHeads(Ljava/util/function/Predicate;Lnonamecrackers2/witherstormmod/common/entity/WitherStormEntity;Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", ordinal = 1)
    )
    private void cwsm$healthy(final AbstractWitherStormModel model, final Predicate<Integer> filter, final WitherStormEntity entity, final PoseStack stack, final VertexConsumer consumer, final int overlay, final int light, final float r, final float g, final float b, final float a) {
        cwsm$layer(model, filter, entity, stack, consumer, overlay, light, r, g, b, a, false);
    }

    private static void cwsm$layer(final AbstractWitherStormModel model, final Predicate<Integer> filter, final WitherStormEntity entity, final PoseStack stack, final VertexConsumer consumer, final int overlay, final int light, final float r, final float g, final float b, final float a, final boolean hurt) {
        // && binds tighter than ||, so this reads: both features off, or dead, or phase under 4.
        if (!FeatureConfig.HEAD_INJURY_BLEND.get() && !FeatureConfig.DYNAMIC_BEAM.get()
                || entity.isDeadOrPlayingDead() || entity.getPhase() < 4) {
            model.renderHeads(filter, entity, stack, consumer, overlay, light, r, g, b, a);
            return;
        }
        for (final int id : model.heads.keySet()) {
            // When the other heads are disabled, only head 0 is drawn.
            if (entity.areOtherHeadsDisabled() && id != 0) continue;
            // With blending off the weight is a hard 1 or 0, so only DYNAMIC_BEAM shapes the
            // healthy layer.
            float weight = FeatureConfig.HEAD_INJURY_BLEND.get() ? HeadInjuryBlend.weight(entity, id) : entity.isHeadInjured(id) ? 1.0F : 0.0F;
            // The healthy layer gets the rest: an injury of 0.25 and an eye value of 0.8 give (1 -
            // 0.25) * 0.8 = 0.6.
            if (!hurt) weight = (1.0F - weight) * DynamicTractorBeam.eye(entity, id, Minecraft.m_91087_().m_91296_());
            if (weight <= 0.0F) continue;
            // The hurt layer keeps its colour and fades only through alpha; the healthy layer is
            // darkened in colour too, so a weight of 0.6 gives r * 0.6 and a * 0.6.
            model.renderHead(id, entity, stack, consumer, overlay, light,
                    hurt ? r : r * weight, hurt ? g : g * weight, hurt ? b : b * weight, a * weight);
        }
    }
}
