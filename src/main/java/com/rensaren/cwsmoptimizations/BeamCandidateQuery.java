/*
 * Narrows an entity query around a three-headed storm to entities inside its beams. It builds one
 * BeamEnvelope per head from StormBeamGeometry, then reruns the query on the same box with a
 * filter that keeps an entity only if EntitySelector.f_20408_ accepts it and its position lies in
 * some envelope. Every case it cannot model falls back to the unfiltered query on the original
 * box.
 */
package com.rensaren.cwsmoptimizations;

import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public final class BeamCandidateQuery {
    public static List<Entity> get(Level level, Class<Entity> type, AABB originalBox, WitherStormEntity storm) {
        // Only plain Entity.class queries against a storm in phase 4 or later with exactly three
        // heads are narrowed.
        if (type != Entity.class || storm.getPhase() < 4 || storm.getTotalHeads() != 3) return level.m_45976_(type, originalBox);

        BeamEnvelope[] bounds = new BeamEnvelope[3];
        for (int head = 0; head < bounds.length; head++) {
            var beam = StormBeamGeometry.get(storm, head, 1F);
            // A missing beam or a null envelope for any head abandons narrowing, so the filter
            // never runs with a head left out.
            if (beam == null) return level.m_45976_(type, originalBox);
            var origin = beam.origin();
            var direction = beam.direction();
            var right = beam.right();
            var up = beam.up();
            bounds[head] = BeamEnvelope.create(origin.f_82479_, origin.f_82480_, origin.f_82481_, direction.f_82479_, direction.f_82480_, direction.f_82481_, right.f_82479_, right.f_82480_, right.f_82481_, up.f_82479_, up.f_82480_, up.f_82481_, beam.length());
            if (bounds[head] == null) return level.m_45976_(type, originalBox);
        }

        // Only entities whose position lies inside one of the beam envelopes are returned
        return level.m_6443_(type, originalBox, entity -> {
            if (!EntitySelector.f_20408_.test(entity)) return false;
            var position = entity.m_20182_();
            for (var bound : bounds) if (bound.contains(position.f_82479_, position.f_82480_, position.f_82481_)) return true;
            return false;
        });
    }

    private BeamCandidateQuery() {}
}
