/*
 * Defines the fixed feature presets. Each preset pairs a map from world-option ids 0 to 16 to
 * on/off flags with a map of personal preferences to on/off flags. The constructor stores both
 * maps as read-only copies in key order. The static helpers build the maps in layers: recommended
 * starts from all-on, and cinematic and survival each begin from a fresh recommended map and
 * switch single ids. Titles and descriptions come from translation keys built from the preset's
 * key.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.network.chat.Component;

public enum FeaturePreset {
    ONLY_OPTIMIZATIONS("optimizations", world(false), locals(false, true, false, false)),
    /**
     * This preset has an empty world map, so it carries no world flags. Its local map lists only
     * ten preferences, and any other preference is absent rather than false. Map.of accepts at
     * most ten key-value pairs, so adding an eleventh preference needs Map.ofEntries.
     */
    RESOURCE_PACK("resource_pack", Map.of(), Map.of(
            PresetPreference.GPU, false, PresetPreference.UNDERGLOW, false, PresetPreference.MOUTH, false,
            PresetPreference.INJURY_BLEND, false, PresetPreference.INJURED_DOWN, false, PresetPreference.DYNAMIC_BEAM, false,
            PresetPreference.MASS_MESH, false,
            PresetPreference.SKY_COMPAT, FeatureConfig.SKY_COMPAT.getDefault(),
            PresetPreference.IF_CLUSTER, FeatureConfig.IF_CLUSTER_BATCHING.getDefault(),
            PresetPreference.OCULUS_RELOAD, FeatureConfig.OCULUS_RELOAD.getDefault())),
    RECOMMENDED("recommended", recommended(), locals(true, true, false, false)),
    CINEMATIC("cinematic", cinematic(), locals(true, true, true, true)),
    SURVIVAL_FRIENDLY("survival", survival(), survivalLocals());

    public final String key;
    public final Map<Integer, Boolean> world;
    public final Map<PresetPreference, Boolean> local;

    /**
     * Copying into a TreeMap orders world flags by ascending id, and the EnumMap orders
     * preferences by declaration order. The unmodifiable wrappers mean callers can read the
     * constant maps but not change them. The helpers return mutable maps only so that they can
     * layer overrides before this copy is made.
     */
    FeaturePreset(final String key, final Map<Integer, Boolean> world, final Map<PresetPreference, Boolean> local) {
        this.key = key;
        this.world = Collections.unmodifiableMap(new TreeMap<>(world));
        final EnumMap<PresetPreference, Boolean> ordered = new EnumMap<>(PresetPreference.class);
        ordered.putAll(local);
        this.local = Collections.unmodifiableMap(ordered);
    }

    public Component title() {
        return Component.m_237115_("gui.cwsmfeatures.preset." + key);
    }

    public Component description() {
        return Component.m_237115_("gui.cwsmfeatures.preset." + key + ".info");
    }

    /**
     * Fills ids 0 through 16, giving 17 entries that all hold the same value.
     */
    private static Map<Integer, Boolean> world(final boolean value) {
        final TreeMap<Integer, Boolean> result = new TreeMap<>();
        for (int i = 0; i < 17; i++) result.put(i, value);
        return result;
    }

    /**
     * Yields 15 of 17 ids on, with only 8 and 15 off.
     */
    private static Map<Integer, Boolean> recommended() {
        final Map<Integer, Boolean> result = world(true);
        result.put(8, false);
        result.put(15, false);
        return result;
    }

    /**
     * Each call to recommended() builds a new map, so these edits don't reach RECOMMENDED. The
     * result has 8 back on and 4 and 5 off, leaving 14 ids on.
     */
    private static Map<Integer, Boolean> cinematic() {
        final Map<Integer, Boolean> r = recommended();
        r.put(8, true);
        r.put(4, false);
        r.put(5, false);
        return r;
    }

    /**
     * After this loop, the false ids are 0, 3, 4, 5, 8, 9, 10, 11, 13 and 15. Only 1, 2, 6, 7, 12,
     * 14 and 16 stay on.
     */
    private static Map<Integer, Boolean> survival() {
        final Map<Integer, Boolean> r = recommended();
        for (int id : new int[]{0, 3, 4, 5, 9, 10, 11, 13}) r.put(id, false);
        return r;
    }

    /**
     * The order matters here. Every preference first takes the effects value, and the later puts
     * override it. For example, locals(true, true, true, true) leaves everything true except the
     * three entries taken from FeatureConfig defaults.
     */
    private static Map<PresetPreference, Boolean> locals(final boolean effects, final boolean gpu, final boolean underside, final boolean mouth) {
        final EnumMap<PresetPreference, Boolean> result = new EnumMap<>(PresetPreference.class);
        for (PresetPreference p : PresetPreference.values()) result.put(p, effects);
        result.put(PresetPreference.SKY_COMPAT, FeatureConfig.SKY_COMPAT.getDefault());
        result.put(PresetPreference.IF_CLUSTER, FeatureConfig.IF_CLUSTER_BATCHING.getDefault());
        result.put(PresetPreference.OCULUS_RELOAD, FeatureConfig.OCULUS_RELOAD.getDefault());
        // MASS_MESH is forced on whatever effects is.
        result.put(PresetPreference.MASS_MESH, true);
        result.put(PresetPreference.GPU, gpu);
        // The third argument controls UNDERGLOW.
        result.put(PresetPreference.UNDERGLOW, underside);
        result.put(PresetPreference.MOUTH, mouth);
        return result;
    }

    /**
     * These are the ONLY_OPTIMIZATIONS personal flags with AMULET switched on.
     */
    private static Map<PresetPreference, Boolean> survivalLocals() {
        final Map<PresetPreference, Boolean> result = locals(false, true, false, false);
        result.put(PresetPreference.AMULET, true);
        return result;
    }
}
