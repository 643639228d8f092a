/*
 * Keeps the single dimension and feature bit mask last received from the server, and answers
 * whether a visual feature is on in a level. Until a policy arrives, or after clear, dimension is
 * null, so enabled and known return false for every level; clear also resets four other feature
 * caches.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class VisualFeaturePolicy {
    private static ResourceLocation dimension;
    private static int mask;

    public static void receive(FeatureNetwork.Policy policy) {
        dimension = policy.dimension();
        mask = policy.mask();
    }

    public static boolean enabled(Level level, int bit) {
        // Bit n is tested as 1 << n, so bit 3 needs mask value 8.
        return level != null && level.m_46472_().m_135782_().equals(dimension) && (mask & (1 << bit)) != 0;
    }

    public static boolean known(Level level) {
        return level != null && level.m_46472_().m_135782_().equals(dimension);
    }

    public static void clear() {
        dimension = null;
        mask = 0;
        ClientEyeAbsorption.clear();
        GradualTentacles.clear();
        PortalTentacles.clear();
        PortalShards.clear();
    }
    private VisualFeaturePolicy() {}
}
