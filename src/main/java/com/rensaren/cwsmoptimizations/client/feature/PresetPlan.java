/*
 * Compares a preset with the current state and produces the list of world and local changes it
 * would make, plus an optional blocker key that prevents applying. World bits are compared only
 * when options are known and the client is connected, while local preferences are always compared.
 * Because it is a record, the confirm screen can detect a shifted situation by equality.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public record PresetPlan(FeaturePreset preset, List<Change> changes, String blocker) {
    public PresetPlan {
        // The list is stored as an unmodifiable copy, so the screen's indexing and equality checks
        // see a fixed list.
        changes = List.copyOf(changes);
    }

    public boolean ready() { return blocker==null; }
    public long enabledCount() { return changes.stream().filter(Change::enabled).count(); }
    public long worldCount() { return changes.stream().filter(Change::world).count(); }

    public static PresetPlan create(FeaturePreset preset, FeatureNetwork.Options options,
                                    boolean connected, boolean busy) {
        ArrayList<Change> changes = new ArrayList<>();
        if (options != null && connected) for (Map.Entry<Integer, Boolean> entry : preset.world.entrySet()) {
            // Each world option is one bit of the mask; for example, key 3 tests 0b1000.
            boolean before=(options.mask() & 1 << entry.getKey())!=0;
            if(before!=entry.getValue()) changes.add(new Change(entry.getKey(),null,before,entry.getValue()));
        }
        for (Map.Entry<PresetPreference, Boolean> entry : preset.local.entrySet()) {
            boolean before=entry.getKey().enabled();
            if(before!=entry.getValue()) changes.add(new Change(-1,entry.getKey(),before,entry.getValue()));
        }
        // Blocker order: busy first, then serverMissing when the preset has world options but no
        // connection, then loading when options are absent, then operator when a world change
        // exists and the player is not an operator.
        String blocker = busy ? "busy"
                : preset.world.isEmpty() || connected ? null
                : "serverMissing";
        if (blocker == null && !preset.world.isEmpty() && options == null)
            blocker = "loading";
        // options is non-null here, because world changes are only added when options was
        // non-null.
        if (blocker == null && changes.stream().anyMatch(Change::world)
                && !options.operator()) blocker = "operator";
        return new PresetPlan(preset, changes, blocker);
    }

    /**
     * A local change has worldId -1 and a non-null local. A world change has local set to null.
     */
    public record Change(int worldId, PresetPreference local, boolean before, boolean enabled) {
        public boolean world() { return local == null; }

        public Component label() {
            return world() ? FeatureLabScreen.worldLabel(worldId) : local.label();
        }
    }
}
