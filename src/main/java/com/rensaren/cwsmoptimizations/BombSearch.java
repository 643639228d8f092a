/*
 * Collects formidibomb block entities whose block centre lies in a box by visiting each loaded
 * chunk the box overlaps, reading a ChunkBombAccess position list where the chunk offers one.
 */
package com.rensaren.cwsmoptimizations;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import nonamecrackers2.witherstormmod.common.blockentity.FormidibombBlockEntity;

public final class BombSearch {
    public static List<BlockEntity> get(Level world, AABB box) {
        var result = new ArrayList<BlockEntity>();
        int minCX = Mth.m_14107_(box.f_82288_ / 16.0D), minCZ = Mth.m_14107_(box.f_82290_ / 16.0D);
        // Chunk x runs from floor(min/16) up to but not including ceil(max/16); a box from x 10 to
        // 40 visits chunks 0, 1 and 2.
        int maxCX = Mth.m_14165_(box.f_82291_ / 16.0D), maxCZ = Mth.m_14165_(box.f_82293_ / 16.0D);

        for (int cx = minCX; cx < maxCX; cx++) {
            for (int cz = minCZ; cz < maxCZ; cz++) {
                var chunk = world.m_7726_().m_62227_(cx, cz, false);
                if (chunk == null) continue;
                // Use the chunk's bomb index when present, otherwise scan all block entities
                var positions = chunk instanceof ChunkBombAccess access ? access.cwsm$bombPositions() : chunk.m_5928_();
                for (var position : positions) {
                    // Each position is tested at its horizontal centre and bottom face, and only a
                    // FormidibombBlockEntity found there is added.
                    if (!box.m_82393_(position.m_123341_() + 0.5D, position.m_123342_(), position.m_123343_() + 0.5D)) continue;
                    if (chunk.m_7702_(position) instanceof FormidibombBlockEntity formidibomb) result.add(formidibomb);
                }
            }
        }
        return result;
    }

    private BombSearch() {}
}
