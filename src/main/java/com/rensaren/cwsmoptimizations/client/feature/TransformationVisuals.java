/*
 * Client hooks around storm model rendering and debris orbits, where every query returns the stock
 * or fixed value and tick and receive do nothing. beginModel stores a progress for one storm in
 * the shared modelProgress, and endModel resets it to 1, so the two must bracket each model
 * render. clear drops the transition map and level reference and resets progress.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.util.DebrisCluster;

/**
 * Client-side hooks for the storm's transformation visuals; they currently pass the
 * stock progress and debris orbit values through unchanged.
 */
public final class TransformationVisuals {
    /**
     * Transitions keyed by UUID; in this class only clear changes the map.
     */
    private static final Map<UUID, FeatureNetwork.Transition> active = new HashMap<>();
    private static float modelProgress = 1.0F;
    private static ClientLevel world;

    public static void tick() {}

    public static void receive(FeatureNetwork.Transition transition) {}

    public static float progress(WitherStormEntity storm, float partialTick) {
        return 1.0F;
    }

    public static void beginModel(WitherStormEntity storm) {
        // Any caller of modelProgress between this and endModel sees this storm's value.
        modelProgress = progress(storm, Minecraft.m_91087_().m_91296_());
    }
    public static void endModel() { modelProgress = 1.0F; }
    public static float modelProgress() { return modelProgress; }

    public static float radius(DebrisCluster piece, WitherStormEntity storm, float partialTick) {
        return piece.getRadiusFromCenter();
    }

    public static float height(DebrisCluster piece, WitherStormEntity storm, float partialTick) {
        return piece.getVerticalOffset();
    }

    public static float angle(DebrisCluster piece, WitherStormEntity storm, float partialTick) {
        return piece.getOrbitalAngle(partialTick);
    }

    public static void clear() { active.clear(); modelProgress = 1.0F; world = null; }
    private TransformationVisuals() {}

    /**
     * A transition is finished once game time reaches start plus duration; this variant reads the
     * client's level field and needs it non-null.
     */
    private static boolean finished(Minecraft minecraft, Map.Entry<UUID, FeatureNetwork.Transition> entry) {
        return minecraft.f_91073_.m_46467_() >= entry.getValue().start() + entry.getValue().duration();
    }

    private static boolean finished(ClientLevel level,
        Map.Entry<UUID, FeatureNetwork.Transition> entry) {
        return level.m_46467_() >= entry.getValue().start() + entry.getValue().duration();
    }
}
