/*
 * Lets the level entity getter adapter answer storm and chunk-loader index queries by forwarding
 * them to its visible lookup. That lookup must implement both index interfaces, or these casts
 * throw ClassCastException.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.ChunkLoaderIndexAccess;
import com.rensaren.cwsmoptimizations.StormIndexAccess;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(LevelEntityGetterAdapter.class)
public abstract class LevelEntityGetterStormIndexMixin implements StormIndexAccess,ChunkLoaderIndexAccess{
	@Override public Iterable<? extends Entity> cwsm$storms(){return ((StormIndexAccess)((VisibleLookupAccessor)this).cwsm$visibleLookup()).cwsm$storms();}
	@Override public Iterable<? extends Entity> cwsm$chunkLoaders(){return ((ChunkLoaderIndexAccess)((VisibleLookupAccessor)this).cwsm$visibleLookup()).cwsm$chunkLoaders();}
}
