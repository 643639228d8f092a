/*
 * Keeps a client-side table from block-cluster UUIDs to the storm entity id and head index that
 * owns them, filled by receive from network messages for the current dimension only. eye resolves
 * that head's eye as the beam origin from StormBeamGeometry, falling back to the head position and
 * then to the cluster's fade position. distance measures from the interpolated cluster position to
 * that eye. renderScale turns the distance into a contraction through EyeAbsorptionCurve, and
 * clear resets this table along with the head-surface and beam-geometry caches.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.EyeAbsorptionCurve;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;
import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity;
import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

/** Per-client-world eye-owner bindings fed by the server bridge. {@link #owners} ordering defines only the fixed-cap eviction order. */
public final class ClientEyeAbsorption {
	private record Binding(int owner, int head) {}

	private static final Map<UUID, Binding> owners = new LinkedHashMap<>();

	private ClientEyeAbsorption() {}

	public static void receive(final FeatureNetwork.EyeBinding message) {
		final ClientLevel level = Minecraft.m_91087_().f_91073_;
		// Messages arriving with no client level, or for a different dimension, are dropped
		// without touching the table.
		if (level == null || !level.m_46472_().m_135782_().equals(message.dimension())) return;
		// A negative storm id is the unbind signal for that cluster.
		if (message.stormId() < 0) owners.remove(message.cluster());
		else {
			// Re-putting an existing key keeps its original insertion slot in the LinkedHashMap,
			// so rebinding does not make an entry younger for eviction.
			owners.put(message.cluster(), new Binding(message.stormId(), message.head()));
			// Once the 2049th distinct cluster is added, the first-inserted key is removed,
			// holding the table at 2048 entries.
			if (owners.size() > 2048) owners.remove(owners.keySet().iterator().next());
		}
	}

	public static boolean active(final BlockClusterEntity cluster) {
		return owners.containsKey(cluster.m_20148_());
	}

	@Nullable
	public static Vec3 eye(final BlockClusterEntity cluster) {
		final Binding binding = owners.get(cluster.m_20148_());
		if (binding == null) return null;
		final Entity entity = cluster.m_9236_().m_6815_(binding.owner);
		final int head = binding.head;
		// Out-of-range head indexes and non-storm entities skip straight to the fade-position
		// fallback.
		if (entity instanceof WitherStormEntity storm && head >= 0 && head < storm.getTotalHeads()) {
			final StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, head, 1.0F);
			// Uses the beam at partial 1.0, the end-of-tick pose, and the raw head position when
			// no beam is available.
			final Vec3 eye = beam == null ? storm.getHeadPos(head) : beam.origin();
			// A resolved eye with any NaN or infinite coordinate is discarded in favour of the
			// fallback.
			if (Double.isFinite(eye.f_82479_) && Double.isFinite(eye.f_82480_) && Double.isFinite(eye.f_82481_)) return eye;
		}
		// Null only when the cluster has neither a valid bound head nor a fade position.
		return cluster.getFadePos() == null ? null : Vec3.m_82512_(cluster.getFadePos());
	}

	public static void forget(final UUID id) {
		owners.remove(id);
	}

	/** Interpolated eye distance in world units; infinite when no eye is known. */
	public static double distance(final BlockClusterEntity cluster, final float partial) {
		// This result decides whether any eye exists and is kept as the fallback when no beam is
		// found at the given partial.
		Vec3 eye = eye(cluster);
		if (eye == null) return Double.POSITIVE_INFINITY;
		// Cluster position interpolated between its previous and current tick coordinates.
		final Vec3 point = new Vec3(
			Mth.m_14139_(partial, cluster.f_19854_, cluster.m_20185_()),
			Mth.m_14139_(partial, cluster.f_19855_, cluster.m_20186_()),
			Mth.m_14139_(partial, cluster.f_19856_, cluster.m_20189_()));
		// Re-resolve the beam origin with the current partial time.
		final Binding binding = owners.get(cluster.m_20148_());
		if (binding != null && cluster.m_9236_().m_6815_(binding.owner) instanceof WitherStormEntity storm) {
			final StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, binding.head, partial);
			if (beam != null) eye = beam.origin();
		}
		// Straight-line distance between the interpolated cluster and the chosen eye.
		return point.m_82554_(eye);
	}

	/** The visual contraction scalar: the sampled fade, capped by the offset-shifted eye-distance ramp while bound. */
	public static float renderScale(final ClientBlockClusterEntity cluster, final float partial) {
		final float sampled = cluster.lerpFadeAmount(partial);
		if (!active(cluster)) return sampled;
		// The distance goes to EyeAbsorptionCurve.fraction together with the sum of the two visual
		// fade parameters, and that fraction is passed through scale.
		final float surface = EyeAbsorptionCurve.scale(EyeAbsorptionCurve.fraction(
			distance(cluster, partial), FeatureParameter.EYE_FADE.visual() + FeatureParameter.EYE_FADE_OFFSET.visual()));
		// Taking the minimum lets the eye ramp only shrink the cluster below its sampled fade,
		// never enlarge it.
		return Math.min(sampled, surface);
	}

	public static void clear() {
		// The head-surface and beam-geometry caches are cleared together with the bindings.
		owners.clear();
		ClientHeadSurface.clear();
		StormBeamGeometry.clear();
	}
}
