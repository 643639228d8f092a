/*
 * Smooths how the second and third tentacles of a phase-3 storm grow, so that visual growth eases
 * toward the target instead of jumping. target() turns the storm's consumed-entity count into a
 * size between 0 and 1 for each of the three slots. growth() keeps one Pose per storm in a
 * WeakHashMap and moves each slot's stored value toward that target over a configurable number of
 * ticks. A storm that leaves phase 3, or for which option 6 is disabled, loses its pose and
 * reports full size.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.util.Mth;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public final class GradualTentacles {
    /**
     * WeakHashMap drops a storm's entry once nothing else references that storm.
     */
    private static final Map<WitherStormEntity, Pose> poses = new WeakHashMap<>();

    private static final class Pose {
        final float[] value = new float[3];
        final float[] clock = new float[3];
        /**
         * A new pose starts at the current targets, so the first frame after creation shows no
         * easing.
         */
        Pose(final WitherStormEntity storm, final float now) {
            for (int i = 0; i < 3; i++) {
                value[i] = target(storm, i);
                clock[i] = now;
            }
        }
    }

    /**
     * Example: with start 100 and span 50, consumed 125 gives t = 0.5 and a result of 0.5.
     * Consumed 100 gives t = 0, which is raised to 0.04, and anything below 100 returns 0. The
     * span is floored at 1 so that a zero span cannot divide by zero.
     */
    public static float target(final WitherStormEntity storm, final int index) {
        if (index == 0) return 1F;
        final int start = storm.adjustAmountForEvolutionSpeed((index == 1 ? FeatureParameter.TENTACLE_SECOND : FeatureParameter.TENTACLE_THIRD).visual());
        final int consumed = storm.getConsumedEntities();
        if (consumed < start) return 0F;
        final float t = Mth.m_14036_((float)(consumed - start) / Math.max(1, storm.adjustAmountForEvolutionSpeed(FeatureParameter.TENTACLE_SPAN.visual())), 0F, 1F);
        // smoothstep, with a small minimum once growth has started
        return Math.max(0.04F, t * t * (3F - 2F * t));
    }

    public static float growth(final WitherStormEntity storm, final int index, final float partial) {
        if (storm.getPhase() != 3 || !VisualFeaturePolicy.enabled(storm.m_9236_(), 6)) {
            poses.remove(storm);
            return 1F;
        }
        // Only three slots exist, and any higher index is shown at full size.
        if (index >= 3) return 1F;
        final float now = storm.f_19797_ + Mth.m_14036_(partial, 0F, 1F);
        final Pose pose = poses.computeIfAbsent(storm, ignored -> new Pose(storm, now));
        final float elapsed = now - pose.clock[index];
        final float goal = target(storm, index);
        final int smooth = FeatureParameter.LOCAL_GROWTH_SMOOTHING.get();
        // A negative elapsed time or a full smoothing window snaps the value to the goal. With a
        // smoothing value of 0, every call snaps, so no division by zero occurs.
        if (elapsed < 0F || elapsed >= smooth) pose.value[index] = goal;
        else if (elapsed > 0F) pose.value[index] = Mth.m_14179_(elapsed / smooth, pose.value[index], goal);
        if (Math.abs(pose.value[index] - goal) < 0.001F) pose.value[index] = goal;
        // The clock only moves forward, so a repeated or earlier partial tick leaves it in place.
        pose.clock[index] = Math.max(pose.clock[index], now);
        return pose.value[index];
    }

    public static void clear() {
        poses.clear();
    }

    private GradualTentacles() {}
}
