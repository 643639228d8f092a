/*
 * Lets a player held in the tractor beam of a storm at phase 4 or later steer sideways against it,
 * using movement input sent from a client. adjust is given the stock beam velocity. It opens or
 * refreshes a per-player Session, broadcasts an active state every 10 ticks and, when fresh input
 * exists, blends that input in through struggle. input only updates an existing session. tick
 * closes a session and broadcasts inactive after more than 3 ticks without beam contact or once
 * the player is no longer allowed; logout, clone, dimension change and server stop drop sessions
 * outright.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;
import nonamecrackers2.witherstormmod.common.util.TractorBeamHelper;

public final class BeamEscape {
    /**
     * Keyed by player UUID; an entry exists only while adjust keeps refreshing it.
     */
    private static final Map<UUID, Session> sessions = new HashMap<>();

    private static class Session {
        /**
         * Tick stamps compare against the player's tick counter; the -100 defaults make first
         * checks treat each event as long past.
         */
        int touched;
        int inputAt = -100;
        int sent = -100;
        int acceptedAt = -100;
        float forward;
        float strafe;
    }

    public static boolean allowed(ServerPlayer player) {
        return player.m_6084_() && !player.m_5833_() && !player.m_20159_() && !player.m_150110_().f_35935_
            && player.m_9236_().m_46469_().m_46207_(FeatureSettings.BEAM_ESCAPE)
            && FeatureNetwork.present(player);
    }

    public static void input(ServerPlayer player, FeatureNetwork.BeamInput message) {
        Session session = sessions.get(player.m_20148_());
        // Accepted only within 3 ticks of beam contact, at most once every 2 ticks, with both axes
        // finite and within -1..1; anything else is dropped silently.
        if (!allowed(player) || session == null || player.f_19797_ - session.touched > 3
            || player.f_19797_ - session.acceptedAt < 2
            || !Float.isFinite(message.forward()) || !Float.isFinite(message.strafe())
            || Math.abs(message.forward()) > 1.0F || Math.abs(message.strafe()) > 1.0F) return;
        session.forward = message.forward();
        session.strafe = message.strafe();
        session.inputAt = player.f_19797_;
        session.acceptedAt = player.f_19797_;
    }

    public static Vec3 adjust(WitherStormEntity storm, ServerPlayer player, WitherStormHead owner, Vec3 stockVelocity) {
        if (!allowed(player) || storm.m_9236_() != player.m_9236_() || storm.getPhase() < 4
            || !TractorBeamHelper.isInsideTractorBeam(player, storm, 4.0, owner.getIndex())) return stockVelocity;
        Session session = sessions.computeIfAbsent(player.m_20148_(), ignored -> new Session());
        session.touched = player.f_19797_;
        if (player.f_19797_ - session.sent >= 10) {
            broadcast(player, true);
            session.sent = player.f_19797_;
        }
        // Input older than 10 ticks or all zero leaves the stock velocity, so a client that stops
        // sending stops affecting motion.
        if (player.f_19797_ - session.inputAt > 10 || (session.forward == 0.0F && session.strafe == 0.0F)) return stockVelocity;

        StormBeamGeometry.Beam geometry = StormBeamGeometry.get(storm, owner.getIndex(), 1.0F);
        Vec3 origin = geometry == null ? owner.getHeadPos() : geometry.origin();
        // Axis points from the beam's closest point back toward its origin; a near-zero length
        // leaves no usable direction.
        Vec3 axis = origin.m_82546_(TractorBeamHelper.calculateClosestPoint(player.m_20182_(), storm, owner.getIndex()));
        if (axis.m_82556_() < 1.0E-8) return stockVelocity;
        axis = axis.m_82541_();
        double distance = player.m_20182_().m_82554_(origin);
        // Example: strength 50 gives 50 / 250 * 0.95 = 0.19 per tick, and resistance 40 gives 0.4.
        Vec3 adjusted = struggle(stockVelocity, axis, player.m_146908_(), session.forward, session.strafe, distance,
            FeatureParameter.BEAM_STRENGTH.get() / 250.0 * 0.95,
            FeatureParameter.BEAM_RESISTANCE.get() / 100.0);
        // The result is written to the player as well as returned.
        player.m_20256_(adjusted);
        return adjusted;
    }

    public static Vec3 struggle(Vec3 stock, Vec3 axis, float yaw, float forward, float strafe,
        double distance, double strengthPerTick, double resistance) {
        // No input, being within 6 of the origin, or a degenerate axis returns stock untouched.
        if ((forward == 0.0F && strafe == 0.0F) || distance <= 6.0 || axis.m_82556_() < 1.0E-8) return stock;
        axis = axis.m_82541_();
        double radians = Math.toRadians(yaw);
        // Rotates input by yaw into a horizontal world vector: at yaw 0, forward 1 gives (0, 0,
        // 1).
        Vec3 input = new Vec3(strafe * Math.cos(radians) - forward * Math.sin(radians), 0.0,
            forward * Math.cos(radians) + strafe * Math.sin(radians));
        // Diagonal input (1, 1) has length √2 and is normalised so it is no stronger than straight
        // input.
        if (input.m_82556_() > 1.0) input = input.m_82541_();
        // Removes the along-axis part, so input can only push across the beam, not along it.
        Vec3 directed = input.m_82546_(axis.m_82490_(input.m_82526_(axis)));
        // Ramps linearly from 0 at distance 6 to full at 24; distance 15 gives 0.5.
        double factor = Math.max(0.0, Math.min(1.0, (distance - 6.0) / 18.0));
        Vec3 approach = axis.m_82490_(stock.m_82526_(axis));
        // Keeps stock motion along the axis and scales the rest by 1 - resistance × factor;
        // resistance 0.4 at factor 0.5 keeps 0.8 of it.
        Vec3 along = approach.m_82549_(stock.m_82546_(approach).m_82490_(1.0 - resistance * factor));
        return along.m_82549_(directed.m_82490_(strengthPerTick * factor));
    }

    private static void broadcast(ServerPlayer player, boolean active) {
        FeatureNetwork.BeamState state = new FeatureNetwork.BeamState(player.m_20148_(),
            player.m_9236_().m_46472_().m_135782_(), active);
        for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
            // Reaches the player itself and others in the same level within 128 (squared 16384).
            if (other.m_9236_() == player.m_9236_() && (other == player || other.m_20280_(player) <= 128 * 128)) {
                FeatureNetwork.send(other, state);
            }
        }
    }

    public static void tick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Session session = sessions.get(player.m_20148_());
        if (session != null && (!allowed(player) || player.f_19797_ - session.touched > 3)) {
            broadcast(player, false);
            sessions.remove(player.m_20148_());
        }
    }

    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        sessions.remove(event.getEntity().m_20148_());
    }

    public static void clonePlayer(PlayerEvent.Clone event) {
        sessions.remove(event.getEntity().m_20148_());
    }

    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        sessions.remove(event.getEntity().m_20148_());
    }

    public static void stopped(ServerStoppedEvent ignored) { sessions.clear(); }
    private BeamEscape() {}
}
