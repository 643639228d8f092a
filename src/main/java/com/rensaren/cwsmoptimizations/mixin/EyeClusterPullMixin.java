/*
 * Takes over the pull of a block cluster toward a storm whenever EyeClusterAbsorption.target
 * returns an eye point. In that case the cluster's fade is aimed at that block and set from the
 * EYE_FADE and EYE_FADE_OFFSET parameters, and the velocity comes from
 * EyeClusterAbsorption.velocity instead of the original pullEntity. With no target, any saved fade
 * is restored and the original pull runs.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.EyeClusterAbsorption;
import com.rensaren.cwsmoptimizations.feature.EyeClusterState;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.pullbehavior.BlockClusterPullBehavior;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockClusterPullBehavior.class, remap = false)
public abstract class EyeClusterPullMixin {
    @Inject(
            method = "pullEntity(Lnonamecrackers2/witherstormmod/common/entity/BlockClusterEntity;Lnonamecrackers2/witherstormmod/common/entity/WitherStormEntity;Lnet/minecraft/world/phys/Vec3;Lnet/minecraft/world/phys/Vec3;D)Lnet/minecraft/world/phys/Vec3;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cwsm$eyePull(final BlockClusterEntity cluster, final WitherStormEntity storm, final Vec3 point, final Vec3 original, final double speed, final CallbackInfoReturnable<Vec3> ci) {
        final Vec3 eye = EyeClusterAbsorption.target(cluster, storm);
        if (eye == null) {
            ((EyeClusterState) cluster).cwsm$restoreEyeFade();
            return;
        }
        ((EyeClusterState) cluster).cwsm$beginEyeFade(storm.m_19879_());
        // m_274446_ turns the Vec3 target into the BlockPos that setFadePos takes.
        cluster.setFadePos(BlockPos.m_274446_(eye));
        cluster.setFadeStrength(FeatureParameter.EYE_FADE.get());
        cluster.setFadeDistanceOffset(FeatureParameter.EYE_FADE_OFFSET.get());
        // Setting a return value cancels the original pull.
        ci.setReturnValue(EyeClusterAbsorption.velocity(cluster, storm, eye, speed));
    }
}
