/*
 * Redirects the tractor beam helper's containment and closest-point checks to StormBeamGeometry
 * when the mob is a WitherStormEntity. Both hooks fetch the beam for the given head with a partial
 * tick of 1.0F. They fall back to the original helper when the mob is another type or when no beam
 * is returned.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.util.TractorBeamHelper;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = TractorBeamHelper.class, remap = false)
public abstract class TractorBeamGeometryMixin {

    @Inject(method = "isInsideTractorBeam(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/entity/LivingEntity;DI)Z",
            at = @At("HEAD"), cancellable = true)
    private static void cwsm$inside(Vec3 point, LivingEntity mob, double radius, int headIndex,
            CallbackInfoReturnable<Boolean> ci) {
        if (!(mob instanceof WitherStormEntity storm)) return;
        StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, headIndex, 1.0F);
        if (beam == null) return;
        // A point counts as inside only when the head's tractor beam is active and the beam
        // geometry contains it. An inactive beam returns false without consulting the original
        // helper.
        boolean active = storm.tractorBeamActive(headIndex);
        ci.setReturnValue(active && beam.contains(point));
    }

    @Inject(method = "calculateClosestPoint(Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/entity/LivingEntity;ID)Lnet/minecraft/world/phys/Vec3;",
            at = @At("HEAD"), cancellable = true)
    private static void cwsm$project(Vec3 point, LivingEntity mob, int headIndex, double offset,
            CallbackInfoReturnable<Vec3> ci) {
        if (!(mob instanceof WitherStormEntity storm)) return;
        StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, headIndex, 1.0F);
        if (beam == null) return;
        // The offset is forwarded unchanged to the beam's closest-point calculation.
        ci.setReturnValue(beam.closest(point, offset));
    }
}
