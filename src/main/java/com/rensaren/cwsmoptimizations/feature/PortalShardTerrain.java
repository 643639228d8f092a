/*
 * Supplies collision boxes to shard trajectories while treating the frame cells given at
 * construction as empty space, so shards can pass through where the frame stood. Each loaded
 * cell's world-space boxes are computed once and cached by packed position, so repeated queries
 * within one plan reuse them.
 */
package com.rensaren.cwsmoptimizations.feature;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;

/**
 * Collision lookup for portal shards that treats the removed frame cells as empty and caches the
 * collision boxes of other blocks.
 */
public final class PortalShardTerrain implements PortalShardTrajectory.Terrain {
    private final Level level;
    /**
     * Holds packed long positions so membership checks use the same keys as the cache.
     */
    private final LongOpenHashSet removed = new LongOpenHashSet();
    private final Long2ObjectOpenHashMap<List<AABB>> cache = new Long2ObjectOpenHashMap<>();
    private final BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();

    public PortalShardTerrain(Level level, Collection<BlockPos> removed) {
        this.level = level;
        for (BlockPos p : removed) this.removed.add(p.m_121878_());
    }

    @Override
    public List<AABB> boxes(AABB region) {
        ArrayList<AABB> result = new ArrayList<>();
        // Widens the region by one cell on each side so that shapes extending beyond their own
        // cell into the region are still found.
        for (int x = (int) Math.floor(region.f_82288_) - 1; x <= (int) Math.floor(region.f_82291_) + 1; x++)
            for (int y = (int) Math.floor(region.f_82289_) - 1; y <= (int) Math.floor(region.f_82292_) + 1; y++)
                for (int z = (int) Math.floor(region.f_82290_) - 1; z <= (int) Math.floor(region.f_82293_) + 1; z++) {
                    BlockPos.MutableBlockPos pos = cursor.m_122178_(x, y, z);
                    if (removed.contains(pos.m_121878_())) continue;
                    List<AABB> boxes = cache.get(pos.m_121878_());
                    if (boxes == null) {
                        // Unloaded cells, or any cell once the cache is full, count as a full
                        // block and are not cached.
                        if (cache.size() < 262_144 && level.m_46805_(pos)) {
                            BlockState state = level.m_8055_(pos);
                            // Air caches an empty list; other shapes are offset by pos into world
                            // coordinates.
                            boxes = state.m_60795_() ? List.of() : state.m_60742_(level, pos, CollisionContext.m_82749_()).m_83299_().stream().map(b -> b.m_82338_(pos)).toList();
                            cache.put(pos.m_121878_(), boxes);
                        } else boxes = List.of(new AABB(pos));
                    }
                    // Only boxes that actually intersect the queried region are returned.
                    for (AABB box : boxes) if (region.m_82381_(box)) result.add(box);
                }
        return result;
    }
}
