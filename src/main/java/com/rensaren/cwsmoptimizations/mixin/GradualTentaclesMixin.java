/*
 * Replaces each ModelPart.render call inside the storm model's render so that tentacle parts can
 * be drawn partly grown. A part is matched by identity against each tentacle's tentacle field, and
 * its index goes to GradualTentacles.growth along with the frame's partial value from m_91296_.
 * Parts that are not tentacles keep a growth of 1. Every part that is drawn goes through
 * MassUnderglow.renderTentacleBase.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.client.MassUnderglow;
import com.rensaren.cwsmoptimizations.client.feature.GradualTentacles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;

import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.AbstractWitherStormModel;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.TentacleModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = AbstractWitherStormModel.class, remap = false)
public abstract class GradualTentaclesMixin {
    @Shadow protected TentacleModel[] tentacles;

    @Redirect(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/model/geom/ModelPart;render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V", remap = true), require = 1)
    private void cwsm$grow(final ModelPart part, final PoseStack stack, final VertexConsumer consumer, final int light, final int overlay, final float r, final float g, final float b, final float alpha,
                           final WitherStormEntity entity, final PoseStack ignored, final MultiBufferSource buffers, final RenderType type, final RenderType emissive, final RenderType massEmissive, final RenderType hurt,
                           final int packedLight, final int packedOverlay, final float red, final float green, final float blue, final float opacity) {
        // This default applies to any part that is not a tentacle, so such a part is drawn at full
        // size.
        float growth = 1.0F;
        for (int i = 0; i < this.tentacles.length; i++) {
            if (this.tentacles[i].tentacle != part) continue;
            growth = GradualTentacles.growth(entity, i, Minecraft.m_91087_().m_91296_());
            break;
        }
        // At zero or below, the tentacle is not drawn at all.
        if (growth <= 0.0F) return;
        if (growth >= 1.0F) {
            MassUnderglow.renderTentacleBase(entity, part, stack, consumer, light, overlay, r, g, b, alpha);
            return;
        }
        // The f_233553_, f_233554_ and f_233555_ fields are scaled by growth; with growth 0.5,
        // values 2, 4 and 6 are drawn as 1, 2 and 3.
        final float x = part.f_233553_, y = part.f_233554_, z = part.f_233555_;
        try {
            part.f_233553_ = x * growth;
            part.f_233554_ = y * growth;
            part.f_233555_ = z * growth;
            MassUnderglow.renderTentacleBase(entity, part, stack, consumer, light, overlay, r, g, b, alpha);
        } finally {
            part.f_233553_ = x;
            part.f_233554_ = y;
            part.f_233555_ = z;
        }
    }
}
