/*
 * Schedules a fixed set of sound cues for each portal strike, keyed by storm id. receive creates
 * or replaces a scene, and tick, called once per client tick, plays each cue that falls due.
 * TIMES, CLIPS and VOLUMES are parallel arrays, and bit i of a scene's cues marks cue i as
 * handled. Every started sound is kept on its scene, so stop and clear can halt them.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

/** Plays one timed sound clip for each phase of a portal strike. */
public final class PortalSounds {
    private static final class Scene {
        final FeatureNetwork.PortalStrike strike;
        final List<SimpleSoundInstance> sounds = new ArrayList<>();
        /**
         * Bitmask of cues already played or skipped, with one bit per TIMES entry.
         */
        int cues;

        Scene(FeatureNetwork.PortalStrike strike) { this.strike = strike; }
    }

    private static final Map<UUID, Scene> scenes = new HashMap<>();
    /**
     * Cue start ages in ticks, relative to the strike start.
     */
    private static final int[] TIMES = { 12, 18, 67, 82, 86, 87, 98, 102 };
    private static final String[] CLIPS = {
            "portal_sweep", "portal_curl", "portal_stress", "portal_destroy",
            "portal_roar", "portal_debris", "portal_retract", "portal_exit" };
    private static final float[] VOLUMES = { 0.55F, 0.55F, 0.65F, 1.0F, 0.63F, 0.7F, 0.55F, 0.45F };

    public static void receive(FeatureNetwork.PortalStrike strike) {
        Scene previous = scenes.get(strike.storm());
        // A repeat of the strike already playing, with the same start and dimension, is ignored.
        // Any other message first stops the old scene for that storm.
        if (strike.duration() > 0 && previous != null && previous.strike.start() == strike.start()
                && previous.strike.dimension().equals(strike.dimension())) return;
        stop(strike.storm());
        // A zero duration acts only as a stop. Strikes with exit unset, or arriving when 16 scenes
        // already exist, are not played.
        if (strike.duration() == 0 || !strike.exit() || scenes.size() >= 16) return;
        Scene scene = new Scene(strike);
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        long age = level.m_46467_() - strike.start();
        // Cues more than four ticks late on arrival are marked as done. For example, at age 70 the
        // cues at 12 and 18 are marked, and the cue at 67 still plays on the next tick.
        for (int i = 0; i < TIMES.length; i++) if (age > TIMES[i] + 4) scene.cues |= 1 << i;
        scenes.put(strike.storm(), scene);
    }

    public static void tick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) { clear(); return; }
        if (!VisualFeaturePolicy.known(mc.f_91073_)) return;
        if (!VisualFeaturePolicy.enabled(mc.f_91073_, 9)) { clear(); return; }
        // Iterates over a copy of the keys, because stop removes from scenes during the loop.
        for (UUID id : List.copyOf(scenes.keySet())) {
            Scene scene = scenes.get(id);
            FeatureNetwork.PortalStrike s = scene.strike;
            long age = mc.f_91073_.m_46467_() - s.start();
            if (!mc.f_91073_.m_46472_().m_135782_().equals(s.dimension())
                    || age > s.duration() + 80) { stop(id); continue; }
            for (int i = 0; i < TIMES.length; i++) {
                if (age < TIMES[i] || (scene.cues & (1 << i)) != 0) continue;
                scene.cues |= 1 << i;
                // The cue is marked even when it is skipped, so a cue reached more than four ticks
                // late, for example after a pause, never plays afterward.
                if (age > TIMES[i] + 4) continue;
                SoundEvent event = SoundEvent.m_262824_(
                        new ResourceLocation("cwsmoptimizations", CLIPS[i]));
                // Cue 4 uses the roar setting instead of its table volume. Both are percentages,
                // so a roar setting of 80 and a portal setting of 50 give 0.4.
                float volume = (i == 4 ? FeatureParameter.LOCAL_ROAR_VOLUME.get() / 100.0F : VOLUMES[i])
                        * FeatureParameter.LOCAL_PORTAL_VOLUME.get() / 100.0F;
                Vec3 p = s.origin();
                // Seeding from the storm id plus the cue index makes each cue's randomness
                // repeatable for a storm.
                SimpleSoundInstance sound = new SimpleSoundInstance(event, SoundSource.HOSTILE,
                        volume, 1.0F, RandomSource.m_216335_(id.getLeastSignificantBits() + i),
                        p.f_82479_, p.f_82480_, p.f_82481_);
                scene.sounds.add(sound);
                mc.m_91106_().m_120367_(sound);
            }
        }
    }

    private static void stop(UUID id) {
        Scene s = scenes.remove(id); if (s == null) return;
        for (SimpleSoundInstance sound : s.sounds) Minecraft.m_91087_().m_91106_().m_120399_(sound);
    }

    public static void clear() { for (UUID id : List.copyOf(scenes.keySet())) stop(id); }
    private PortalSounds() { }
}
