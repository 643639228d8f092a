/*
 * Gives every block cluster entity a lazily created RelativePositionCorrection, exposed through
 * the ClusterInterpolationState interface.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.ClusterInterpolationState;
import com.rensaren.cwsmoptimizations.client.RelativePositionCorrection;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = BlockClusterEntity.class, remap = false)
public abstract class BlockClusterInterpolationStateMixin implements ClusterInterpolationState {
    @Unique private RelativePositionCorrection cwsm$correction;

    /**
     * With create false this never allocates, so callers get null for a cluster that has never
     * needed a correction.
     */
    @Override public RelativePositionCorrection cwsm$getCorrection(boolean create) {
        if (cwsm$correction == null && create) cwsm$correction = new RelativePositionCorrection();
        return cwsm$correction;
    }
}
