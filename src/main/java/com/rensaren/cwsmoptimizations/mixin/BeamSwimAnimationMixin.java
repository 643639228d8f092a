/*
 * Makes a player report a full swim amount whenever BeamEscapeVisuals.swimming says so, so the
 * swimming pose can play while the player is caught in a beam.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.feature.BeamEscapeVisuals;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class BeamSwimAnimationMixin {
    @Inject(method = "getSwimAmount", at = @At("RETURN"), cancellable = true)
    private void cwsm$beamSwim(float partialTick, CallbackInfoReturnable<Float> callback) {
        // This runs at RETURN and overrides whatever value was computed; non-player entities, and
        // players for whom swimming is false, keep the original value.
        if ((Object) this instanceof Player player && BeamEscapeVisuals.swimming(player)) callback.setReturnValue(1F);
    }
}
