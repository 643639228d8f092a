/*
 * Binds tractor-beam block clusters to a Wither Storm head and steers them into its eye on the
 * server. target decides whether a cluster is still bound and where the eye is, box gives the
 * small capture volume there, and velocity computes the per-tick pull through EyeAbsorptionCurve.
 * synchronize sends EyeBinding packets to players watching the cluster's chunk when the binding
 * changes. tracking sends the same packet to a player who starts tracking a cluster that is
 * already bound.
 */
package com.rensaren.cwsmoptimizations.feature;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerEvent;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

/** Server-side ownership of the eye target and fade; the client receives only recipient packets. */
public final class EyeClusterAbsorption
{
    public static final float FADE_STRENGTH = 18.0F;
    public static final int FADE_OFFSET = 2;

    @Nullable public static Vec3 target(Entity entity, WitherStormEntity storm)
    {
        // Returns null, meaning no pull, unless the cluster came from a tractor beam, EYE_CLUSTERS
        // is on, both entities share a level, and the storm is alive and not playing dead.
        if (!(entity instanceof BlockClusterEntity cluster) || !cluster.createdFromTractorBeam() || !storm.m_9236_().m_46469_().m_46207_(FeatureSettings.EYE_CLUSTERS) || entity.m_9236_() != storm.m_9236_() || !storm.m_6084_() || storm.isDeadOrPlayingDead()) return null;
        int head = cluster.getHeadCreatedFrom();
        if (head < 0 || head >= storm.getTotalHeads() || !storm.tractorBeamActive(head)) return null;
        StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, head, 1.0F);
        // Prefers the beam origin and falls back to the head position when there is no beam
        // geometry; any non-finite coordinate also gives null.
        Vec3 pos = beam == null ? storm.getHeadPos(head) : beam.origin();
        return Double.isFinite(pos.f_82479_) && Double.isFinite(pos.f_82480_) && Double.isFinite(pos.f_82481_) ? pos : null;
    }

    public static AABB box(Vec3 eye)
    {
        // A zero-size box grown by 0.02 on every side around the eye.
        return new AABB(eye, eye).m_82400_(EyeAbsorptionCurve.CONSUME_RADIUS);
    }

    public static void synchronize(BlockClusterEntity cluster, int stormId)
    {
        if (!(cluster.m_9236_() instanceof ServerLevel level)) return;
        // A negative stormId unbinds the cluster, so the head is sent as -1.
        FeatureNetwork.EyeBinding packet = new FeatureNetwork.EyeBinding(cluster.m_20148_(), level.m_46472_().m_135782_(), stormId, stormId < 0 ? -1 : cluster.getHeadCreatedFrom());
        for (ServerPlayer player : level.m_7726_().f_8325_.m_183262_(cluster.m_146902_(), false)) FeatureNetwork.send(player, packet);
    }

    public static void tracking(PlayerEvent.StartTracking event)
    {
        if (!(event.getEntity() instanceof ServerPlayer player) || !(event.getTarget() instanceof BlockClusterEntity cluster)) return;
        // Relies on the cluster implementing EyeClusterState; an unbound cluster (id below 0)
        // sends nothing.
        int stormId = ((EyeClusterState) cluster).cwsm$eyeStormId();
        if (stormId >= 0) FeatureNetwork.send(player, new FeatureNetwork.EyeBinding(cluster.m_20148_(), cluster.m_9236_().m_46472_().m_135782_(), stormId, cluster.getHeadCreatedFrom()));
    }

    public static Vec3 velocity(BlockClusterEntity cluster, WitherStormEntity storm, Vec3 eye, double speed)
    {
        Vec3 delta = eye.m_82546_(cluster.m_20182_());
        double distance = delta.m_82553_();
        if (!Double.isFinite(distance) || distance < 1.0E-6D) return Vec3.f_82478_;
        double forward = EyeAbsorptionCurve.speed(distance, speed);
        Vec3 velocity = delta.m_82490_(forward / distance);
        StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, cluster.getHeadCreatedFrom(), 1.0F);
        // While beam.axial exceeds CONSUME_RADIUS, the straight pull is replaced by motion back
        // along the beam at forward speed, plus a push toward the nearest beam point capped at a
        // quarter of that gap or 1.2 times forward.
        if (beam != null && beam.axial(cluster.m_20182_()) > EyeAbsorptionCurve.CONSUME_RADIUS)
        {
            Vec3 correction = beam.closest(cluster.m_20182_(), 0.0D).m_82546_(cluster.m_20182_());
            double lateral = correction.m_82553_();
            double centering = Math.min(lateral * 0.25D, forward * 1.20D);
            velocity = beam.direction().m_82490_(-forward);
            if (lateral > 1.0E-6D) velocity = velocity.m_82549_(correction.m_82490_(centering / lateral));
        }
        double length = velocity.m_82553_();
        // For distance 1 and speed 0.5, forward is 0.22, so the result never exceeds 0.264 and
        // never overshoots the eye.
        double limit = Math.min(distance, forward * 1.20D);
        return length > limit && length > 0.0D ? velocity.m_82490_(limit / length) : velocity;
    }

    private EyeClusterAbsorption() {}
}
