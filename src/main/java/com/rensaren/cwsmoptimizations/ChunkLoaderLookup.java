/*
 * Uses the ChunkLoaderIndexAccess list when the level's m_142646_ object implements it, and
 * otherwise falls back to m_8583_.
 */
package com.rensaren.cwsmoptimizations;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ChunkLoaderLookup {
    public static Iterable<? extends Entity> get(ServerLevel level) {
        if (level.m_142646_() instanceof ChunkLoaderIndexAccess index) return index.cwsm$chunkLoaders();
        return level.m_8583_();
    }

    private ChunkLoaderLookup() {}
}
