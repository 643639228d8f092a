/*
 * Each new Random(seed) constructed inside either listed server step method is replaced by the
 * instance that PullSpeedRandom.forSeed returns for that seed.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.PullSpeedRandom;

import java.util.Random;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class ConsumptionAllocationMixin {
   @Redirect(
      method = {"customServerAiStep", "m_8024_"},
      at = @At(value = "NEW", target = "java/util/Random")
   )
   private Random cwsm$reusePullRandom(long seed) {
      // The seed from the constructor call is passed on unchanged.
      return PullSpeedRandom.forSeed(seed);
   }
}
