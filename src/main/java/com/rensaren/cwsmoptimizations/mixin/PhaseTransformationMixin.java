/*
 * Starts FeatureLab's transformation for a wither storm when evolveToPhase takes it from phase 3
 * to phase 4. A HEAD hook records whether that transition is happening, and a RETURN hook reads
 * the flag and then clears it. The flag lives on each storm entity and links the two hooks of a
 * single call.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.FeatureLab;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class PhaseTransformationMixin
{
    @Unique
    private boolean cwsm$wasPhaseThree;

    @Inject(method = "evolveToPhase", at = @At("HEAD"))
    private void cwsm$beforeEvolve(int phase, CallbackInfo ci)
    {
        // The phase is sampled at HEAD, so the comparison sees the value from before the evolve
        // body runs.
        cwsm$wasPhaseThree = phase == 4 && ((WitherStormEntity) (Object) this).getPhase() == 3;
    }

    @Inject(method = "evolveToPhase", at = @At("RETURN"))
    private void cwsm$afterEvolve(int phase, CallbackInfo ci)
    {
        if (cwsm$wasPhaseThree)
            FeatureLab.beginTransformation((WitherStormEntity) (Object) this);
        // Cleared on every return, so a later evolve to any other phase cannot reuse a stale true.
        cwsm$wasPhaseThree = false;
    }
}
