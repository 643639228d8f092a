/*
 * Smooths each storm head's injured flag into a 0 to 1 weight for rendering. update samples the
 * flag for one of three heads and eases toward the new value with a smoothstep over a configured
 * tick count, and weight reads the last value. A weak map drops an entity's state once the entity
 * itself is gone.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;

import nonamecrackers2.witherstormmod.api.common.entity.WitherStormBase;

public final class HeadInjuryBlend {
    private static final WeakHashMap<LivingEntity, State[]> states = new WeakHashMap<>();

    private HeadInjuryBlend() {
    }

    public static void update(LivingEntity entity, int head, float partialTicks) {
        if (!FeatureConfig.HEAD_INJURY_BLEND.get()) {
            states.remove(entity);
            return;
        }
        if (!(entity instanceof WitherStormBase storm) || head < 0 || head >= 3) {
            return;
        }
        // Each entity gets three head states on first use.
        State[] entityStates = states.computeIfAbsent(entity,
                ignored -> new State[] {new State(), new State(), new State()});
        entityStates[head].sample(storm.isHeadInjured(head), entity.f_19797_ + partialTicks);
    }

    public static float weight(LivingEntity entity, int head) {
        State[] entityStates = states.get(entity);
        if (entityStates != null && head >= 0 && head < entityStates.length) {
            return entityStates[head].value;
        }
        // No sampled state yet, so the weight is the raw flag as 0 or 1.
        return entity instanceof WitherStormBase storm && storm.isHeadInjured(head)
                ? 1F
                : 0F;
    }

    public static void clear() {
        states.clear();
    }

    public static final class State {
        private boolean initialized;
        private boolean injured;
        private double start;
        private double last;
        private float from;
        private float target;
        private float value;

        public float sample(boolean targetInjured, double tick) {
            // Jump straight to the target on first use, when time runs backwards or after a long gap
            if (!initialized || tick < last || tick - last > 40D) {
                initialized = true;
                injured = targetInjured;
                value = targetInjured ? 1F : 0F;
                from = value;
                target = value;
                start = tick;
            } else if (targetInjured != injured) {
                from = evaluate(tick);
                target = targetInjured ? 1F : 0F;
                injured = targetInjured;
                start = tick;
            }
            last = tick;
            value = evaluate(tick);
            return value;
        }

        private float evaluate(double tick) {
            int duration = FeatureParameter.LOCAL_HEAD_BLEND_TICKS.get();
            float progress = duration == 0
                    ? 1F
                    : (float) Math.max(0D, Math.min(1D, (tick - start) / duration));
            // Smoothstep: with a 10 tick duration, 2.5 ticks in gives progress 0.25 and a curve of
            // 0.25 × 0.25 × 2.5 = 0.156.
            float curve = progress * progress * (3F - 2F * progress);
            return from + (target - from) * curve;
        }
    }
}
