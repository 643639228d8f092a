/*
 * Memoizes an exposure check per block position, by default WorldUtil.isBlockExposed. Entries are
 * keyed only by the packed position, so one instance answers with whatever level and predicate
 * first read each position.
 */
package com.rensaren.cwsmoptimizations;

import it.unimi.dsi.fastutil.longs.Long2ByteOpenHashMap;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import nonamecrackers2.witherstormmod.common.util.WorldUtil;

public final class ExposureReadCache {
    // Cached values: 0 = unknown, 1 = not exposed, 2 = exposed
    private Long2ByteOpenHashMap values;
    private long firstKey;
    private byte firstValue;

    public boolean get(Level level, BlockPos pos) {
        return get(level, pos, WorldUtil::isBlockExposed);
    }

    public boolean get(Level level, BlockPos pos, BiPredicate<Level, BlockPos> read) {
        // Positions that cannot be packed into a long key bypass the cache
        if (pos.m_123342_() < -2048 || pos.m_123342_() > 2047 || Math.abs((long) pos.m_123341_()) >= 0x2000000L || Math.abs((long) pos.m_123343_()) >= 0x2000000L) return read.test(level, pos);
        long key = pos.m_121878_();
        // The first position lives in two fields, so the map is allocated only when a second,
        // different position is read; a firstValue of 0 means nothing is stored yet.
        if (firstValue == 0) {
            boolean exposed = read.test(level, pos);
            firstKey = key;
            firstValue = (byte) (exposed ? 2 : 1);
            return exposed;
        }
        if (key == firstKey) return firstValue == 2;
        byte cached = values == null ? 0 : values.get(key);
        if (cached != 0) return cached == 2;

        boolean exposed = read.test(level, pos);
        if (values == null) values = new Long2ByteOpenHashMap();
        values.put(key, (byte) (exposed ? 2 : 1));
        return exposed;
    }
}
