/*
 * Lists the client preferences a preset can toggle, each with a translation key for its label and
 * a backing config value. MOUTH is the exception: it reads and writes a numeric parameter, counts
 * as enabled when non-zero, and is written as 1 or 0. set does not save the config;
 * PresetTransaction saves once after changing every preference.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import net.minecraft.network.chat.Component;
import net.minecraftforge.common.ForgeConfigSpec;

public enum PresetPreference {
    SOUNDS("sounds"), MOBS("mobs"), VIGNETTE("vignette"), ITEMS("items"),
    AMULET("amuletLocalization"), GPU("gpuBatching"), UNDERGLOW("massUnderglow"),
    MOUTH("parameter.local_idle_mouth"), INJURY_BLEND("headInjuryBlend"),
    INJURED_DOWN("injuredHeadDown"), DYNAMIC_BEAM("dynamicBeam"), MASS_MESH("massMesh"),
    SKY_COMPAT("badOptimizationsCompatibility"),
    IF_CLUSTER("immediatelyFastClusterBatching"),
    OCULUS_RELOAD("oculusShaderReloadCompatibility");
    private final String key;

    PresetPreference(String key) {
        this.key = key;
    }
    /**
     * For example, SOUNDS gives the key gui.cwsmfeatures.sounds.
     */
    public Component label() { return Component.m_237115_("gui.cwsmfeatures." + key); }
    // MOUTH is backed by a parameter rather than a boolean config value
    private ForgeConfigSpec.BooleanValue value() {
        // Returns null for MOUTH, so callers must branch on MOUTH before calling get or set on the
        // result, as enabled and set do.
        return switch (this) {
            case SOUNDS -> FeatureConfig.SOUNDS;
            case MOBS -> FeatureConfig.MOBS;
            case VIGNETTE -> FeatureConfig.VIGNETTE;
            case ITEMS -> FeatureConfig.INVENTORY;
            case AMULET -> FeatureConfig.AMULET_LOCALIZATION;
            case GPU -> FeatureConfig.GPU_BATCHING;
            case IF_CLUSTER -> FeatureConfig.IF_CLUSTER_BATCHING;
            case OCULUS_RELOAD -> FeatureConfig.OCULUS_RELOAD;
            case SKY_COMPAT -> FeatureConfig.SKY_COMPAT;
            case MASS_MESH -> FeatureConfig.MASS_MESH;
            case DYNAMIC_BEAM -> FeatureConfig.DYNAMIC_BEAM;
            case INJURED_DOWN -> FeatureConfig.INJURED_HEAD_DOWN;
            case INJURY_BLEND -> FeatureConfig.HEAD_INJURY_BLEND;
            case UNDERGLOW -> FeatureConfig.MASS_UNDERGLOW;
            case MOUTH -> null;
        };
    }
    public boolean enabled() {
        return this == MOUTH
                ? FeatureParameter.LOCAL_IDLE_MOUTH.get() != 0
                : value().get();
    }
    void set(boolean enabled) {
        // Setting DYNAMIC_BEAM calls DynamicTractorBeam.clear() first, whether it is being turned
        // on or off.
        if (this == DYNAMIC_BEAM) DynamicTractorBeam.clear();
        // Writes 1 or 0, which enabled reads back as true or false.
        if (this == MOUTH) FeatureConfig.PARAMETERS.get(FeatureParameter.LOCAL_IDLE_MOUTH)
                    .set(enabled ? 1 : 0);
        else value().set(enabled);
    }
}
