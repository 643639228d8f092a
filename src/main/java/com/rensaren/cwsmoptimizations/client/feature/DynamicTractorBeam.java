/*
 * Drives per-head tractor beam effects for the storm entity on the client. For each of three
 * heads, a State watches the injured flag and the hurt countdown. The static getters turn that
 * into beam gain, eye brightness, a head shake and a delay for the activation sound. Each getter
 * calls update first, so sampling happens whenever a renderer asks. States sit in a weak map keyed
 * by storm and are dropped when the feature turns off, an id is out of range, or forget/clear run.
 * After a head heals, recovery runs as a settle wait, then the shake, then the gain ramp, while
 * the eye charges from the heal moment.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public final class DynamicTractorBeam {
    public static final int SHAKE_TICKS = 6;
    public static final int RAMP_TICKS = 6;
    public static final int PREHEAL_TICKS = 20;
    public static final float PREHEAL_GAIN = 0.18F;

    private static final ResourceLocation ACTIVATE = new ResourceLocation("witherstormmod", "wither_storm_tractor_beam_activate");
    /**
     * Three States per storm, indexed by head id 0..2; weak keys let an entry go once the storm is
     * no longer referenced elsewhere.
     */
    private static final WeakHashMap<WitherStormEntity, State[]> STATES = new WeakHashMap<>();

    public record Retimed(SoundInstance sound, int delay) {
    }

    public static final class State {
        private boolean initialized, injured;
        private double last, recovery = Double.NaN;
        /**
         * These defaults hold only until the first heal transition, which reloads them from
         * FeatureParameter.
         */
        private int settle, shake = SHAKE_TICKS, ramp = RAMP_TICKS, charge = SHAKE_TICKS, cycles = 1;
        private int previousHit;
        private float angle = 4.0F;
        /**
         * Back-dated start time of the current hit flicker; NaN when there is none.
         */
        private double hitAt = Double.NaN;

        public void sample(boolean current, double time, int delay) {
            // Re-seeds without detecting a transition on the first sample, when time runs back
            // more than a tick, or after a gap over 40 ticks, so a stale injured flag cannot start
            // a recovery.
            if (!initialized || time + 1.0D < last || time - last > 40.0D) {
                initialized = true;
                injured = current;
                recovery = Double.NaN;
                last = time;
                return;
            }
            if (injured && !current) {
                recovery = time;
                settle = delay;
                shake = FeatureParameter.LOCAL_BEAM_SHAKE_TICKS.get();
                ramp = FeatureParameter.LOCAL_BEAM_RAMP_TICKS.get();
                angle = FeatureParameter.LOCAL_BEAM_SHAKE_ANGLE.get();
                cycles = FeatureParameter.LOCAL_BEAM_SHAKE_CYCLES.get();
                charge = FeatureParameter.LOCAL_BEAM_EYE_CHARGE_TICKS.get();
                // A zero eye charge length falls back to the settle plus shake span, e.g. settle
                // 10 and shake 6 give 16.
                if (charge == 0) charge = settle + shake;
            }
            // Recovery ends once both the settle-shake-ramp span and the eye charge are over:
            // settle 10, shake 6, ramp 6 and charge 16 end it 22 ticks after the heal.
            if (current) recovery = Double.NaN;
            else if (Double.isFinite(recovery) && time - recovery >= Math.max(settle + shake + ramp, charge)) recovery = Double.NaN;
            injured = current;
            // Keeps last monotonic so a slightly earlier sample cannot pull it back.
            last = Math.max(last, time);
        }

        public boolean recovering() {
            return Double.isFinite(recovery);
        }

        public double elapsed(double now) {
            return now - recovery;
        }

        public boolean ready(double now) {
            return !recovering() || elapsed(now) >= settle + shake;
        }

        public float ramp(double now) {
            // The ramp starts after settle plus shake: with settle 10, shake 6 and ramp 6, elapsed
            // 19 gives progress 0.5 and smoothstep 0.5.
            return !recovering() ? 1.0F : progress(elapsed(now) - settle - shake, ramp);
        }

        public float gesture(double now) {
            if (!recovering() || shake == 0) return 0.0F;
            float progress = (float)(elapsed(now) - settle) / shake;
            if (progress <= 0.0F || progress >= 1.0F) return 0.0F;
            // Oscillates cycles times under a single-hump sine envelope, scaled from degrees to
            // radians; with one cycle at progress 0.25 and angle 4 this is 1·0.707·4° ≈ 0.049 rad.
            return (float)Math.sin(progress * Math.PI * 2.0D * cycles) * (float)Math.sin(progress * Math.PI) * angle * 0.017453292F;
        }

        public float eye(double now) {
            return !recovering() ? 1.0F : progress(elapsed(now), charge);
        }

        public void sampleHit(int remaining, double now, float partial) {
            // Drops the hit stamp when time jumps back or the stamp is older than the longest
            // allowed flicker plus 40 ticks.
            if (Double.isFinite(hitAt) && (now + 1.0D < hitAt || now - hitAt > FeatureParameter.LOCAL_BEAM_FLICKER_TICKS.max + 40))
                hitAt = Double.NaN;
            // A rising countdown marks a new hit, and its start is back-dated from a 10-tick
            // countdown, e.g. remaining 7 and partial 0.5 at time 100 give 96.5.
            if (remaining > 0 && (remaining > previousHit || !Double.isFinite(hitAt)))
                hitAt = now - (10 - remaining + partial);
            previousHit = remaining;
        }

        public float hitGain(double now) {
            return Double.isFinite(hitAt) ? hitWave(now - hitAt) : 1.0F;
        }

        public int soundDelay(double now, int fallback) {
            // While recovering, returns the ticks left in the settle wait, rounded up and never
            // negative; while still injured, the caller's fallback; otherwise 0.
            return recovering() ? Math.max(0, (int)Math.ceil(settle - elapsed(now))) : injured ? fallback : 0;
        }
    }

    private static float progress(double elapsed, int ticks) {
        // A zero length becomes a step that is 1 from elapsed 0 onward.
        return ticks == 0 ? (elapsed >= 0.0D ? 1.0F : 0.0F) : smooth((float)(elapsed / ticks));
    }

    private static float smooth(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        // Smoothstep 3v²−2v³ after bounding to 0..1, so each fade starts and ends with zero slope.
        return value * value * (3.0F - 2.0F * value);
    }

    public static boolean enabled(WitherStormEntity storm) {
        return FeatureConfig.DYNAMIC_BEAM.get() && storm.getPhase() >= 4 && !storm.isDeadOrPlayingDead();
    }

    private static int settle(WitherStormEntity storm) {
        return FeatureConfig.INJURED_HEAD_DOWN.get()
            && FeatureConfig.HEAD_INJURY_BLEND.get()
            && VisualFeaturePolicy.enabled(storm.m_9236_(), 16)
            ? FeatureParameter.LOCAL_HEAD_BLEND_TICKS.get()
            : 0;
    }

    public static void update(WitherStormEntity storm, int id, float partial) {
        // A disable or an out-of-range id drops the states of all three heads of this storm, not
        // just one.
        if (!enabled(storm) || id < 0 || id >= 3) {
            STATES.remove(storm);
            return;
        }
        State[] list = STATES.computeIfAbsent(storm, ignored -> new State[]{new State(), new State(), new State()});
        list[id].sample(storm.isHeadInjured(id), storm.f_19797_ + partial, settle(storm));
        list[id].sampleHit(storm.getHeadManager().getHead(id).getHeadHurtDuration(), storm.f_19797_ + partial, partial);
    }

    private static State state(WitherStormEntity storm, int id, float partial) {
        update(storm, id, partial);
        State[] list = STATES.get(storm);
        return list == null ? null : list[id];
    }

    public static boolean ready(WitherStormEntity storm, int id, float partial) {
        if (!enabled(storm)) return true;
        State state = state(storm, id, partial);
        // Uses the later of now and the last sample, so a render slightly behind the sampled time
        // keeps progress already reached.
        return state == null || state.ready(Math.max(storm.f_19797_ + partial, state.last));
    }

    private static float hitWave(double ticks) {
        int length = FeatureParameter.LOCAL_BEAM_FLICKER_TICKS.get();
        if (length == 0 || ticks < 0.0D || ticks >= length) return 1.0F;
        float pulse = Mth.m_14036_(0.5F + 0.5F * (float)Math.cos(Math.PI * 2.0D * FeatureParameter.LOCAL_BEAM_FLICKER_CYCLES.get() * ticks / length), 0.0F, 1.0F);
        // Pulse starts at 1, so the dip begins at full gain; with one cycle over 10 ticks, at tick
        // 5 the pulse is 0 and depth 60 leaves 0.4.
        return 1.0F - FeatureParameter.LOCAL_BEAM_FLICKER_DEPTH.get() / 100.0F * (1.0F - pulse);
    }

    public static float flicker(int remaining, float partial) {
        return remaining <= 0 ? 1.0F : hitWave(10 - remaining + partial);
    }

    public static float gain(WitherStormEntity storm, int id, float partial) {
        if (!enabled(storm)) return 1.0F;
        State state = state(storm, id, partial);
        // An injured head shows only the pre-heal glimmer, or nothing.
        if (storm.isHeadInjured(id)) {
            return warming(storm, id)
                ? prehealGain(storm.getHeadManager().getHead(id).getHeadInjuryTicks(), partial) * (FeatureParameter.LOCAL_BEAM_GAIN.get() / 100.0F)
                : 0.0F;
        }
        float base = state == null ? 1.0F : state.ramp(storm.f_19797_ + partial);
        float hit = state == null ? 1.0F : state.hitGain(storm.f_19797_ + partial);
        return base * hit * (FeatureParameter.LOCAL_BEAM_GAIN.get() / 100.0F);
    }

    public static boolean warming(WitherStormEntity storm, int id) {
        // When the other heads are disabled, only head 0 can warm.
        if (!enabled(storm) || id < 0 || id >= storm.getTotalHeads() || storm.areOtherHeadsDisabled() && id != 0) return false;
        int remaining = storm.getHeadManager().getHead(id).getHeadInjuryTicks();
        return remaining > 0
            && remaining <= FeatureParameter.LOCAL_BEAM_PREHEAL_TICKS.get()
            && FeatureParameter.LOCAL_BEAM_PREHEAL_GAIN.get() > 0
            && FeatureParameter.LOCAL_BEAM_PREHEAL_LENGTH.get() > 0;
    }

    public static float prehealGain(int remaining, float partial) {
        int ticks = FeatureParameter.LOCAL_BEAM_PREHEAL_TICKS.get();
        if (remaining <= 0 || remaining > ticks) return 0.0F;
        float left = remaining - Mth.m_14036_(partial, 0.0F, 1.0F);
        // The fade is at most half the window, so the in-fade and out-fade cannot overlap.
        int ramp = Math.min(FeatureParameter.LOCAL_BEAM_PREHEAL_FADE.get(), ticks / 2);
        // Fades in from the start of the window and out as the countdown nears 0: with 20 ticks,
        // fade 5 and remaining 18, the in-fade is smoothstep(0.4)=0.352 and the out-fade is 1.
        return FeatureParameter.LOCAL_BEAM_PREHEAL_GAIN.get() / 100.0F * progress(ticks - left, ramp) * progress(left, ramp);
    }

    public static float eye(WitherStormEntity storm, int id, float partial) {
        if (!enabled(storm)) return 1.0F;
        State state = state(storm, id, partial);
        return Mth.m_14036_(
            (state == null ? 1.0F : state.eye(storm.f_19797_ + partial)) * FeatureParameter.LOCAL_BEAM_EYE_GAIN.get() / 100.0F,
            0.0F,
            1.0F
        );
    }

    public static void pose(ModelPart head, WitherStormEntity storm, int id, float partial) {
        // Skipped while injured or while the injured-head pose is in control, so the shake only
        // adds to the normal pose.
        if (!enabled(storm) || storm.isHeadInjured(id) || InjuredHeadPose.active(storm, id)) return;
        State state = state(storm, id, partial);
        if (state != null) head.f_104204_ += state.gesture(storm.f_19797_ + partial);
    }

    public static Retimed retime(SoundInstance original) {
        // Already-wrapped sounds are excluded so a retimed sound is not retimed again.
        if (!FeatureConfig.DYNAMIC_BEAM.get() || original instanceof DynamicBeamActivationSound || !ACTIVATE.equals(original.m_7904_()))
            return null;
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return null;
        WitherStormEntity selected = null;
        State selectedState = null;
        // Only a head whose distance value is under 256 can be picked, and the smallest wins.
        double nearest = 256.0D;
        // Only storms already sampled by update are candidates.
        for (Map.Entry<WitherStormEntity, State[]> item : STATES.entrySet()) {
            WitherStormEntity storm = item.getKey();
            if (storm.m_9236_() != level || !enabled(storm) || storm.m_213877_() || storm.m_20067_()) continue;
            for (int id = 0; id < 3; id++) {
                Vec3 head = storm.getHeadPos(id);
                double distance = head.m_82531_(original.m_7772_(), original.m_7780_(), original.m_7778_());
                if (distance < nearest) {
                    nearest = distance;
                    selected = storm;
                    selectedState = item.getValue()[id];
                }
            }
        }
        // A head that is neither injured nor recovering keeps the original timing.
        if (selected == null || selectedState == null || !selectedState.injured && !selectedState.recovering()) return null;
        return new Retimed(new DynamicBeamActivationSound(original, selected), selectedState.soundDelay(selected.f_19797_, settle(selected)));
    }

    public static void forget(WitherStormEntity storm) {
        STATES.remove(storm);
        PrehealBeam.forget(storm);
    }

    public static void clear() {
        STATES.clear();
        PrehealBeam.clear();
    }

    private DynamicTractorBeam() {
    }
}
