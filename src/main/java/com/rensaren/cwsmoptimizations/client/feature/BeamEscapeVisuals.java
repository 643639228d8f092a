/*
 * Tracks players in an active beam state and sends movement input back while the f_91074_ entity
 * is among them. Received BeamState messages for the current dimension set or clear a per-UUID
 * expiry tick, which swimming consults. tick advances the counter, drops lapsed entries and sends
 * throttled BeamInput packets.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class BeamEscapeVisuals {
    private static final Map<UUID,Integer> active = new HashMap<>();
    private static int ticks;
    private static int lastInput = -100;

    public static void receive(FeatureNetwork.BeamState state) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().equals(state.dimension())) return;
        // Stores the lapse tick: received at tick 10, the entry counts while ticks is below 26
        // unless refreshed.
        if (state.active()) active.put(state.player(), ticks + 16); else active.remove(state.player());
    }

    /**
     * Missing entries default to -1, which never exceeds the non-negative tick counter.
     */
    public static boolean swimming(Entity entity) { return entity.m_9236_().f_46443_ && VisualFeaturePolicy.enabled(entity.m_9236_(), 15) && active.getOrDefault(entity.m_20148_(), -1) > ticks; }

    public static void tick() {
        ticks++; active.entrySet().removeIf(e -> e.getValue() <= ticks);
        Minecraft mc = Minecraft.m_91087_();
        // At most one send per 4 ticks; lastInput starting at -100 lets the first send go out at
        // once.
        if (mc.f_91074_ == null || mc.m_91403_() == null || !swimming(mc.f_91074_) || ticks - lastInput < 4) return;
        if (!FeatureNetwork.CHANNEL.isRemotePresent(mc.m_91403_().m_104910_())) return;
        // While f_91080_ is non-null, both values are sent as zero.
        float forward = mc.f_91080_ == null ? mc.f_91074_.f_108618_.f_108567_ : 0f, strafe = mc.f_91080_ == null ? mc.f_91074_.f_108618_.f_108566_ : 0f;
        FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.BeamInput(forward, strafe)); lastInput = ticks;
    }
    public static void clear() { active.clear(); ticks = 0; lastInput = -100; }
    private BeamEscapeVisuals() {}
}
