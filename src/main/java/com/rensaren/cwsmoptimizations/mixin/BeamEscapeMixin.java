/*
 * Routes the motion that pullInTarget applies to a player caught in a storm's beam through
 * BeamEscape.adjust, which also receives the storm and the beam's source head, before that motion
 * is applied.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.BeamEscape;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class BeamEscapeMixin {
    @Shadow
    private void setPlayerDeltaMovement(ServerPlayer player, Vec3 vector) {
        throw new AssertionError();
    }

    /**
     * The trailing parameters capture pullInTarget's own arguments, which is how sourceHead
     * reaches BeamEscape.adjust even though it is not an argument of the redirected call.
     */
    @Redirect(method = "pullInTarget", at = @At(value = "INVOKE",
            target = "Lnonamecrackers2/witherstormmod/common/entity/WitherStormEntity;setPlayerDeltaMovement(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/phys/Vec3;)V"))
    private void cwsm$struggle(WitherStormEntity storm, ServerPlayer player, Vec3 motion, Entity sourceEntity, double sourceDistance, WitherStormHead sourceHead) {
        setPlayerDeltaMovement(player, BeamEscape.adjust(storm, player, sourceHead, motion));
    }
}
