/*
 * Implemented by a level's m_142646_ object to list chunk-loader entities directly.
 */
package com.rensaren.cwsmoptimizations;

import net.minecraft.world.entity.Entity;

public interface ChunkLoaderIndexAccess {
    Iterable<? extends Entity> cwsm$chunkLoaders();
}
