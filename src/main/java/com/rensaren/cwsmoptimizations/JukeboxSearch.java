/*
 * Collects jukeboxes whose block centre lies in a box and for which m_272025_ holds, visiting each
 * loaded chunk the box overlaps. Chunks implementing ChunkJukeboxAccess supply only their jukebox
 * positions. Other non-null chunks fall back to every position from m_5928_, and both paths apply
 * the same checks.
 */
package com.rensaren.cwsmoptimizations;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.phys.AABB;

public final class JukeboxSearch {
    public static List<JukeboxBlockEntity> getPlayingJukeboxesInAABB(Level world, AABB box) {
        var result = new ArrayList<JukeboxBlockEntity>();
        var source = world.m_7726_();
        int minCX = Mth.m_14107_(box.f_82288_ / 16.0D);
        int minCZ = Mth.m_14107_(box.f_82290_ / 16.0D);
        int maxCX = Mth.m_14165_(box.f_82291_ / 16.0D);
        int maxCZ = Mth.m_14165_(box.f_82293_ / 16.0D);

        // Chunk x runs from floor(minX/16) up to but not including ceil(maxX/16); a box from x -5
        // to 20 visits chunks -1, 0 and 1.
        for (int cx = minCX; cx < maxCX; cx++) {
            for (int cz = minCZ; cz < maxCZ; cz++) {
                var chunk = source.m_62227_(cx, cz, false);
                if (chunk instanceof ChunkJukeboxAccess access) {
                    for (var position : access.witherstormmod$getJukeboxPositions()) {
                        // The box test uses the block's horizontal centre and bottom face.
                        if (!box.m_82393_(position.m_123341_() + 0.5D, position.m_123342_(), position.m_123343_() + 0.5D)) continue;
                        if (chunk.m_7702_(position) instanceof JukeboxBlockEntity jukebox && jukebox.m_272025_()) result.add(jukebox);
                    }
                } else if (chunk != null) {
                    for (var position : chunk.m_5928_()) {
                        if (!box.m_82393_(position.m_123341_() + 0.5D, position.m_123342_(), position.m_123343_() + 0.5D)) continue;
                        if (chunk.m_7702_(position) instanceof JukeboxBlockEntity jukebox && jukebox.m_272025_()) result.add(jukebox);
                    }
                }
            }
        }
        return result;
    }
}
