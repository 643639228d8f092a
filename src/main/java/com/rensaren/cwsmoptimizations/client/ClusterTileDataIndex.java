/*
 * Builds a map from absolute BlockPos to block-entity NBT tags so that lookups avoid scanning the
 * list. update must be called before lookup, because the fallback scan reads the stored list.
 * After expose, the map stays off for that same list instance, and lookup falls back to a linear
 * scan until a different list is passed in.
 */
package com.rensaren.cwsmoptimizations.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;

public final class ClusterTileDataIndex {

    public static final int CAPACITY = 8192;

    private List<CompoundTag> source;
    private Map<BlockPos, CompoundTag> positions;
    private boolean exposed;

    public void update(List<CompoundTag> tags) {
        // Exposure carries over only when the identical list instance is passed again; any new
        // list resets it.
        boolean keepExposure = tags == source && exposed;
        source = tags;
        positions = null;
        exposed = keepExposure;
        // Lists over CAPACITY entries, or lists that are not exactly ArrayList, are left
        // unindexed, and lookup scans them instead.
        if (exposed || tags.size() > CAPACITY || tags.getClass() != ArrayList.class) {
            return;
        }
        for (CompoundTag tag : tags) {
            // A single null or subclassed tag abandons indexing, so positions stays null.
            if (tag == null || tag.getClass() != CompoundTag.class) {
                return;
            }
        }

        Map<BlockPos, CompoundTag> index = new HashMap<>();
        for (CompoundTag tag : tags) {
            // putIfAbsent keeps the first tag at a duplicated position, which matches the first
            // match the linear scan would return.
            index.putIfAbsent(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")), tag);
        }
        positions = index;
    }

    public void expose() {
        exposed = true;
        positions = null;
    }

    public void clearPositions() {
        positions = null;
    }

    public boolean indexed() {
        return positions != null;
    }

    public CompoundTag lookup(BlockPos relative, BlockPos start) {
        BlockPos actual = start.m_121955_(relative);
        if (positions != null) {
            return positions.get(actual);
        }
        for (CompoundTag tag : source) {
            if (tag.m_128451_("x") == actual.m_123341_()
                && tag.m_128451_("y") == actual.m_123342_()
                && tag.m_128451_("z") == actual.m_123343_()) {
                return tag;
            }
        }
        return null;
    }
}
