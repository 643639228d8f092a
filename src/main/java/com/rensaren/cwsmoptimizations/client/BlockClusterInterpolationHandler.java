package com.rensaren.cwsmoptimizations.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;

/**
 * Dispatches a cluster's {@code lerpTo} packet either to the correction buffer or, when the
 * packet carries {@code teleport=true} or a position jump above {@link #TELEPORT_DIST_SQ},
 * discards pending deltas and snaps instantly.
 */
@OnlyIn(Dist.CLIENT)
public final class BlockClusterInterpolationHandler {

    /** Position-delta above which a packet is treated as a teleport, bypassing the buffer. */
    private static final double TELEPORT_DIST_SQ = 256.0;

    private BlockClusterInterpolationHandler() {
    }

    public static void onLerpTo(BlockClusterEntity cluster, double x, double y, double z, int steps, boolean teleport) {
        double dx = x - cluster.m_20185_();
        double dy = y - cluster.m_20186_();
        double dz = z - cluster.m_20189_();

        // TELEPORT_DIST_SQ is squared, so 256 means a jump longer than 16 units; it is compared
        // with the squared delta.
        if (teleport || dx * dx + dy * dy + dz * dz > TELEPORT_DIST_SQ) {
            // false may return null, as the check below handles, so a snap never creates a
            // correction just to clear it.
            RelativePositionCorrection correction = ((ClusterInterpolationState) cluster).cwsm$getCorrection(false);
            if (correction != null) {
                // Drops pending steps so tick does not keep applying old deltas after the snap.
                correction.clear();
            }
            cluster.m_6034_(x, y, z);
        } else {
            ((ClusterInterpolationState) cluster).cwsm$getCorrection(true).reset(dx, dy, dz, steps);
        }
    }

    public static void tick(BlockClusterEntity cluster) {
        RelativePositionCorrection correction = ((ClusterInterpolationState) cluster).cwsm$getCorrection(false);
        // A step is applied only while advance() reports one, so the delta is spread over ticks
        // instead of applied at once.
        if (correction != null && correction.advance()) {
            cluster.m_6034_(
                cluster.m_20185_() + correction.stepX(),
                cluster.m_20186_() + correction.stepY(),
                cluster.m_20189_() + correction.stepZ()
            );
        }
    }
}
