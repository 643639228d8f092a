/*
 * Exposes a chunk's list of bomb positions, read by BombSearch.
 */
package com.rensaren.cwsmoptimizations;

import java.util.List;

import net.minecraft.core.BlockPos;

public interface ChunkBombAccess {
    List<BlockPos> cwsm$bombPositions();
}
