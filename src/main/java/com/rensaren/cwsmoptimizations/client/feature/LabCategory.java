/*
 * Splits the feature lab into categories. Each has a key, world and local lists of numeric ids,
 * and the group names it owns; forGroup maps a group back to its category.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import java.util.List;

public enum LabCategory {
    PORTALS("portals", new int[]{9, 13}, new int[0], "portals"),
    SICKNESS("hallucinations", new int[]{0, 11, 10, 5},
            new int[]{0, 1, 2, 3}, "hallucinations"),
    /**
     * 16 is the same index the injured-head confirm screen sends and labels as a world option.
     */
    STORM("storm", new int[]{6, 12, 16}, new int[0], "tentacles", "beamOverhaul", "head"),
    CROPS("crops", new int[]{3, 4}, new int[0], "crops"),
    PARROTS("parrots", new int[]{7}, new int[0], "parrots"),
    PROGRESSION("progression", new int[]{1, 2, 14}, new int[]{4}, "checkpoint"),
    EXPERIMENTAL("experimental", new int[]{8, 15}, new int[0], "eyeClusters", "beamEscape", "mouth"),
    PRESETS("presets", new int[0], new int[0]);

    public final String key;
    public final int[] world;
    public final int[] local;
    public final List<String> groups;

    LabCategory(String key, int[] world, int[] local, String... groups) {
        this.key = key; this.world = world; this.local = local; this.groups = List.of(groups);
    }

    /**
     * Returns the first category, in declaration order, that holds the group. Unknown groups fall
     * back to PORTALS, and PRESETS, having no groups, is never found here.
     */
    public static LabCategory forGroup(String group) {
        for (LabCategory c : values()) if (c.groups.contains(group)) return c;
        return PORTALS;
    }
}
