/*
 * Gives each client block cluster a lazily created ClusterAnimatedTiles that mirrors the entity's
 * tile data. It is filled from getTileData on first use, or whenever it reports itself
 * uninitialized. It is refilled when the tile-data field syncs and has its tiles cleared when the
 * blocks field syncs. A flag marks the span during which tile data is being read.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.ClusterAnimatedTiles;
import com.rensaren.cwsmoptimizations.client.ClusterTileProvider;

import net.minecraft.network.syncher.EntityDataAccessor;

import nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ClientBlockClusterEntity.class, remap = false)
public abstract class ClientClusterTilesMixin implements ClusterTileProvider
{
	@Unique
	private ClusterAnimatedTiles cwsm$tiles;

	@Unique
	private boolean cwsm$readingTiles;

	@Override
	public ClusterAnimatedTiles cwsm$animatedTiles()
	{
		if (this.cwsm$tiles == null)
			this.cwsm$tiles = new ClusterAnimatedTiles();
		if (!this.cwsm$tiles.initialized())
			this.cwsm$refreshTiles();
		return this.cwsm$tiles;
	}

	@Unique
	private void cwsm$refreshTiles()
	{
		// The previous flag value is restored in finally rather than set to false. A nested
		// refresh therefore leaves the outer one still marked as reading, and an exception cannot
		// leave the flag stuck on.
		boolean before = this.cwsm$readingTiles;
		this.cwsm$readingTiles = true;
		try
		{
			ClientBlockClusterEntity entity = (ClientBlockClusterEntity) (Object) this;
			this.cwsm$tiles.synchronize(entity.getTileData());
		} finally
		{
			this.cwsm$readingTiles = before;
		}
	}

	@Override
	public boolean cwsm$readingTileData()
	{
		return this.cwsm$readingTiles;
	}

	@Override
	public void cwsm$exposeTileData()
	{
		// Goes through cwsm$animatedTiles, so exposing the tiles may first trigger a refresh.
		this.cwsm$animatedTiles().expose();
	}

	@Override
	public void cwsm$clearTileCache()
	{
		if (this.cwsm$tiles != null)
			this.cwsm$tiles.clear();
	}

	/**
	 * Both the named form and m_7350_ are listed, so the injection finds the method under either
	 * name.
	 */
	@Inject(method = {"onSyncedDataUpdated", "m_7350_"}, at = @At("TAIL"), remap = false)
	private void cwsm$tileSync(EntityDataAccessor<?> parameter, CallbackInfo ci)
	{
		if (this.cwsm$tiles == null)
			this.cwsm$tiles = new ClusterAnimatedTiles();
		// New tile data resynchronizes everything; a change to the blocks only drops the
		// tiles.
		if (parameter.equals(BlockClusterTileDataAccessor.cwsm$tileData()))
			this.cwsm$refreshTiles();
		else if (parameter.equals(BlockClusterTileDataAccessor.cwsm$blocks()))
			this.cwsm$tiles.clearTiles();
	}
}
