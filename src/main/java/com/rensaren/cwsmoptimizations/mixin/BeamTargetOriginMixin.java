/*
 * Makes pullInTarget pull a target toward the beam origin from StormBeamGeometry.get rather than
 * toward the head position, so the pull follows the same geometry the beam uses elsewhere.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class BeamTargetOriginMixin {
    @Redirect(method = "pullInTarget", at = @At(value = "INVOKE",
            target = "Lnonamecrackers2/witherstormmod/common/entity/ai/witherstorm/head/WitherStormHead;getHeadPos()Lnet/minecraft/world/phys/Vec3;"))
    private Vec3 cwsm$origin(WitherStormHead source) {
        StormBeamGeometry.Beam beam = StormBeamGeometry.get((WitherStormEntity) (Object) this, source.getIndex(), 1);
        // When the geometry gives no beam for this head, the head position is used, as in
        // unmodified behaviour.
        return beam == null ? source.getHeadPos() : beam.origin();
    }
}
