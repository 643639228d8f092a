/*
 * Hands the storm renderer's debris-cluster drawing to the mod's own paths. When the witherzilla
 * flag is off, DebrisRenderer does the whole call and the original is cancelled. When the flag is
 * on, the original body runs inside a BufferedDrawEngine draw scope that opens at HEAD and closes
 * at RETURN. Wherever the original body runs, the height, radius and orbital angle it reads from
 * each cluster come from TransformationVisuals for that storm and partial tick. While
 * DebrisRenderer.referenceRendering is set, the original runs with only these value replacements.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.OptimizationMixinPlugin;
import com.rensaren.cwsmoptimizations.client.BufferedDrawEngine;
import com.rensaren.cwsmoptimizations.client.DebrisRenderer;
import com.rensaren.cwsmoptimizations.client.feature.TransformationVisuals;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.witherstormmod.client.renderer.entity.AbstractWitherStormRenderer;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.util.DebrisCluster;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = AbstractWitherStormRenderer.class, remap = false)
public abstract class DebrisRendererMixin {
   @Redirect(
      method = "renderDebrisClusters",
      at = @At(value = "INVOKE", target = "Lnonamecrackers2/witherstormmod/common/util/DebrisCluster;getVerticalOffset()F")
   )
   private static float cwsm$cloudHeight(DebrisCluster cluster, ResourceLocation texture, WitherStormEntity storm,
                                         PoseStack pose, MultiBufferSource buffers, float partialTick, int light) {
      // The trailing parameters are the enclosing method's arguments, which Mixin passes after the
      // target's own, so the storm and partial tick are at hand.
      return TransformationVisuals.height(cluster, storm, partialTick);
   }

   @Redirect(
      method = "renderDebrisClusters",
      at = @At(value = "INVOKE", target = "Lnonamecrackers2/witherstormmod/common/util/DebrisCluster;getRadiusFromCenter()F")
   )
   private static float cwsm$cloudRadius(DebrisCluster cluster, ResourceLocation texture,
                                         WitherStormEntity storm, PoseStack pose,
                                         MultiBufferSource buffers, float partialTick,
                                         int light) {
      return TransformationVisuals.radius(cluster, storm, partialTick);
   }

   @Redirect(
      method = "renderDebrisClusters",
      at = @At(value = "INVOKE", target = "Lnonamecrackers2/witherstormmod/common/util/DebrisCluster;getOrbitalAngle(F)F")
   )
   private static float cwsm$cloudAngle(DebrisCluster cluster, float partialTick,
                                        ResourceLocation texture, WitherStormEntity storm,
                                        PoseStack pose, MultiBufferSource buffers,
                                        float vanillaPartialTick, int light) {
      // Uses the partial tick passed to getOrbitalAngle, not the enclosing method's
      // vanillaPartialTick.
      return TransformationVisuals.angle(cluster, storm, partialTick);
   }

   @Inject(method = "renderDebrisClusters", at = @At("HEAD"), cancellable = true)
   private static void cwsm$debris(ResourceLocation texture, WitherStormEntity storm, PoseStack pose,
                                   MultiBufferSource buffers, float partialTick, int light,
                                   CallbackInfo callback) {
      // No scope is opened and nothing is cancelled, so the original body runs with only the
      // redirected values.
      if (DebrisRenderer.referenceRendering) return;
      if (!OptimizationMixinPlugin.witherzilla) {
         DebrisRenderer.renderDebrisClusters(texture, storm, pose, buffers, partialTick, light);
         // A HEAD cancel returns before any RETURN injection, so cwsm$finish is not reached and no
         // scope is left open.
         callback.cancel();
      } else {
         // Opened only on this path, and matched by endDrawScope in cwsm$finish.
         BufferedDrawEngine.get().beginDrawScope();
      }
   }

   @Inject(method = "renderDebrisClusters", at = @At("RETURN"))
   private static void cwsm$finish(CallbackInfo callback) {
      // In reference rendering HEAD opened no scope, so there is none to close.
      if (DebrisRenderer.referenceRendering) return;
      BufferedDrawEngine.get().endDrawScope();
   }
}
