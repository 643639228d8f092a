/*
 * Defines tunable integer parameters, each with a group name, an initial value, an inclusive
 * min/max range and a local flag. Local parameters are read and written through this side's
 * FeatureConfig entries and saved to FeatureConfig.CLIENT. The others are stored in
 * FeatureConfig.PARAMETERS and changed only through set, which saves FeatureConfig.SERVER.
 * snapshot builds an int array indexed by ordinal, receive stores such an array, and visual reads
 * from it until clear drops it. Because set ids, snapshot positions and remote lookups are all
 * ordinals, reordering or inserting constants changes what every id and array slot means on both
 * ends.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.server.level.ServerPlayer;

public enum FeatureParameter {
    /**
     * Constants given four arguments are not local; each range is inclusive, so PORTAL_PHASE
     * accepts 4 to 7 and PORTAL_SOURCE_REMOVAL only 0 or 1.
     */
    PORTAL_CHANCE("portals", 75, 0, 100), PORTAL_HORIZONTAL("portals", 64, 1, 1024), PORTAL_VERTICAL("portals", 128, 0, 512),
    PORTAL_PHASE("portals", 4, 4, 7), PORTAL_SOURCE_REMOVAL("portals", 1, 0, 1),
    CROP_RADIUS("crops", 32, 1, 128), CROP_HEIGHT("crops", 96, 0, 256), CROP_INTERVAL("crops", 20, 1, 1200),
    CROP_BUDGET("crops", 12, 1, 64), CROP_PHASE("crops", 4, 1, 7), CROP_AGE_LOSS("crops", 1, 1, 7),
    PARROT_RANGE("parrots", 16, 1, 48), PARROT_COOLDOWN("parrots", 600, 20, 7200),
    PARROT_SPREAD("parrots", 600, 0, 7200), PARROT_VOLUME("parrots", 35, 0, 200),
    CHECKPOINT_NEAR("checkpoint", 12, 4, 64), CHECKPOINT_FAR("checkpoint", 48, 4, 128),
    EYE_FADE("eyeClusters", 18, 1, 80), EYE_FADE_OFFSET("eyeClusters", 2, 0, 16),
    TENTACLE_SECOND("tentacles", 2350, 0, 7500), TENTACLE_THIRD("tentacles", 3500, 0, 7500), TENTACLE_SPAN("tentacles", 250, 1, 2000),
    ITEM_SEVERITY("hallucinations", 45, 0, 100), ITEM_LIFETIME("hallucinations", 160, 20, 1200),
    ITEM_COOLDOWN("hallucinations", 600, 20, 7200), ITEM_SPREAD("hallucinations", 599, 0, 7200),
    ITEM_DAMAGE("hallucinations", 1, 0, 8),
    /**
     * Passing true marks a parameter local: set refuses it, snapshot sends only its initial value,
     * and visual reads it from this side's own config.
     */
    LOCAL_INTENSITY("hallucinations", 100, 0, 100, true), LOCAL_VOLUME("hallucinations", 35, 0, 100, true),
    LOCAL_SOUND_INTERVAL("hallucinations", 100, 10, 400, true), LOCAL_MOB_INTERVAL("hallucinations", 100, 10, 400, true),
    LOCAL_GHOST_LIMIT("hallucinations", 2, 0, 8, true), LOCAL_GHOST_LIFETIME("hallucinations", 180, 20, 600, true),
    LOCAL_PORTAL_VOLUME("portals", 100, 0, 200, true), LOCAL_ROAR_VOLUME("portals", 63, 0, 200, true),
    LOCAL_GROWTH_SMOOTHING("tentacles", 12, 1, 60, true),
    BEAM_STRENGTH("beamEscape", 45, 0, 100), BEAM_RESISTANCE("beamEscape", 60, 0, 90),
    LOCAL_IDLE_MOUTH("mouth", 0, 0, 1, true),
    PORTAL_SURVIVAL_ONLY("portals", 1, 0, 1),
    LOCAL_BEAM_FLICKER_TICKS("beamOverhaul", 10, 0, 80, true), LOCAL_BEAM_FLICKER_CYCLES("beamOverhaul", 2, 1, 8, true),
    LOCAL_BEAM_FLICKER_DEPTH("beamOverhaul", 100, 0, 100, true), LOCAL_BEAM_PREHEAL_TICKS("beamOverhaul", 20, 0, 200, true),
    LOCAL_BEAM_PREHEAL_GAIN("beamOverhaul", 18, 0, 100, true), LOCAL_BEAM_PREHEAL_LENGTH("beamOverhaul", 100, 0, 200, true),
    LOCAL_BEAM_PREHEAL_FADE("beamOverhaul", 3, 0, 100, true), LOCAL_BEAM_SHAKE_TICKS("beamOverhaul", 6, 0, 80, true),
    LOCAL_BEAM_SHAKE_ANGLE("beamOverhaul", 4, 0, 20, true), LOCAL_BEAM_SHAKE_CYCLES("beamOverhaul", 1, 1, 4, true),
    LOCAL_BEAM_RAMP_TICKS("beamOverhaul", 6, 0, 100, true), LOCAL_BEAM_EYE_CHARGE_TICKS("beamOverhaul", 0, 0, 200, true),
    LOCAL_BEAM_EYE_GAIN("beamOverhaul", 100, 0, 200, true),
    LOCAL_BEAM_GAIN("beamOverhaul", 100, 0, 200, true), LOCAL_BEAM_RED("beamOverhaul", 100, 0, 200, true),
    LOCAL_BEAM_GREEN("beamOverhaul", 100, 0, 200, true), LOCAL_BEAM_BLUE("beamOverhaul", 100, 0, 200, true),
    LOCAL_BEAM_SOUND_TICKS("beamOverhaul", 6, 0, 100, true), LOCAL_BEAM_SOUND_START_VOLUME("beamOverhaul", 80, 0, 200, true),
    LOCAL_BEAM_SOUND_END_VOLUME("beamOverhaul", 100, 0, 200, true), LOCAL_BEAM_SOUND_START_PITCH("beamOverhaul", 97, 25, 200, true),
    LOCAL_BEAM_SOUND_END_PITCH("beamOverhaul", 100, 25, 200, true), LOCAL_BEAM_SOUND_VOLUME("beamOverhaul", 100, 0, 200, true),
    LOCAL_BEAM_LOOP_SYNC("beamOverhaul", 1, 0, 1, true),
    LOCAL_HEAD_BLEND_TICKS("head", 8, 0, 80, true), LOCAL_INJURED_PITCH("head", 90, 0, 90, true),
    LOCAL_INJURED_YAW("head", 12, 0, 45, true);

    public final String group;
    public final int initial, min, max;
    public final boolean local;
    /**
     * Last array passed to receive, indexed by ordinal; null means none has arrived or clear was
     * called, and visual then falls back to initial.
     */
    private static int[] remote;

    FeatureParameter(String group, int initial, int min, int max) {
        this(group, initial, min, max, false);
    }
    FeatureParameter(String group, int initial, int min, int max, boolean local) {
        this.group = group;
        this.initial = initial;
        this.min = min;
        this.max = max;
        this.local = local;
    }

    /**
     * Locale.ROOT keeps the lower-casing independent of the default locale, so CROP_RADIUS always
     * yields "crop_radius".
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
    /**
     * Both bounds are included: CROP_PHASE accepts 1 and 7 but rejects 0 and 8.
     */
    public boolean valid(int value) {
        return value >= min && value <= max;
    }

    public int get() {
        // These two are stored as fractions in INTENSITY and VOLUME, so the value is scaled by 100
        // and rounded, turning 0.35 into 35.
        if (this == LOCAL_INTENSITY) return (int) Math.round(FeatureConfig.INTENSITY.get() * 100.0);
        if (this == LOCAL_VOLUME) return (int) Math.round(FeatureConfig.VOLUME.get() * 100.0);
        return FeatureConfig.PARAMETERS.get(this).get();
    }

    public void setLocal(int value) {
        // Non-local parameters and out-of-range values are ignored without saving; only an
        // accepted value reaches the config and the CLIENT save.
        if (!local || !valid(value)) return;
        // Inverse of the scaling in get: 35 is stored as 0.35.
        if (this == LOCAL_INTENSITY) FeatureConfig.INTENSITY.set(value / 100.0);
        else if (this == LOCAL_VOLUME) FeatureConfig.VOLUME.set(value / 100.0);
        else FeatureConfig.PARAMETERS.get(this).set(value);
        FeatureConfig.CLIENT.save();
    }

    public int visual() {
        // remote[ordinal()] expects the received array to hold an entry for every constant.
        return local ? get() : remote == null ? initial : remote[ordinal()];
    }

    public static void receive(int[] values) {
        // The array is cloned, so later writes to the caller's array do not alter the stored
        // values.
        remote = values.clone();
    }
    public static void clear() {
        remote = null;
    }

    public static int[] snapshot() {
        // One entry per constant in ordinal order; local entries carry their initial value instead
        // of a config lookup.
        return Arrays.stream(values()).mapToInt(parameter -> parameter.local ? parameter.initial : parameter.get()).toArray();
    }

    public static boolean set(ServerPlayer player, int id, int value) {
        // Refuses callers failing m_20310_(2) and ids outside 0 to values().length - 1; every
        // false return leaves the config untouched.
        if (!player.m_20310_(2) || id < 0 || id >= values().length) return false;
        FeatureParameter parameter = values()[id];
        if (parameter.local || !parameter.valid(value)) return false;

        // Keep each start at or below its end.
        if ((parameter == CHECKPOINT_NEAR && value > CHECKPOINT_FAR.get()) ||
                (parameter == CHECKPOINT_FAR && value < CHECKPOINT_NEAR.get()) ||
                (parameter == TENTACLE_SECOND && value > TENTACLE_THIRD.get()) ||
                (parameter == TENTACLE_THIRD && value < TENTACLE_SECOND.get())) return false;

        // Only reached when the order holds: with CHECKPOINT_FAR at 48, a CHECKPOINT_NEAR of 48
        // gets here while 49 was refused above.
        FeatureConfig.PARAMETERS.get(parameter).set(value);
        FeatureConfig.SERVER.save();
        return true;
    }
}
