/*
 * Lets a chunk expose its jukebox positions, read by JukeboxSearch, plus an invalidation hook.
 */
package com.rensaren.cwsmoptimizations;

import java.util.List;

import net.minecraft.core.BlockPos;

public interface ChunkJukeboxAccess {
    List<BlockPos> witherstormmod$getJukeboxPositions();
    void witherstormmod$invalidateJukeboxes();
}
