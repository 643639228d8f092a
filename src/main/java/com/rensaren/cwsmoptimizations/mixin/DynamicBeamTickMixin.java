/*
 * After each tick of a storm head, samples DynamicTractorBeam for that head's storm and index at
 * partial tick 0.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.feature.DynamicTractorBeam;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WitherStormHead.class, remap = false)
public abstract class DynamicBeamTickMixin {
   /**
    * Shadowed so the sample can use the head's own storm and index.
    */
   @Shadow @Final protected WitherStormEntity storm;
   @Shadow @Final protected int headIndex;

   @Inject(method = "tick", at = @At("RETURN"))
   private void cwsm$sample(CallbackInfo callback) {
      // Sampling only runs on ticks where the storm's level passes the m_5776_ check.
      if (this.storm.m_9236_().m_5776_())
         DynamicTractorBeam.update(this.storm, this.headIndex, 0.0F);
   }
}
