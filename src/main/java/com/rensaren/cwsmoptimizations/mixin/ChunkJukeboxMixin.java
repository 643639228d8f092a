/*
 * Keeps two lazily built lists of block positions per chunk, one for formidibombs and one for
 * jukeboxes. Each list is scanned from the chunk's block-entity positions the first time it is
 * requested. Both lists are dropped together whenever a block entity is set or removed, or all are
 * cleared. The next call then rebuilds them, so callers see a list built after the last such
 * change.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.ChunkBombAccess;
import com.rensaren.cwsmoptimizations.ChunkJukeboxAccess;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

import nonamecrackers2.witherstormmod.common.blockentity.FormidibombBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelChunk.class)
public abstract class ChunkJukeboxMixin implements ChunkJukeboxAccess, ChunkBombAccess
{
	/**
	 * Null means the list is not yet built. Both fields share this convention and are always reset
	 * together.
	 */
	@Unique
	private List<BlockPos> witherstormmod$jukeboxes;

	@Unique
	private List<BlockPos> cwsm$bombs;

	@Override
	public List<BlockPos> cwsm$bombPositions()
	{
		if (cwsm$bombs == null)
		{
			LevelChunk chunk = (LevelChunk) (Object) this;
			List<BlockPos> result = new ArrayList<>();
			// Positions come from m_5928_. A live block entity is looked up in the m_62954_ map,
			// and a position without one falls back to its tag from m_8049_.
			for (BlockPos pos : chunk.m_5928_())
			{
				BlockEntity entity = chunk.m_62954_().get(pos);
				if (entity instanceof FormidibombBlockEntity)
				{
					result.add(pos);
					continue;
				}

				// Without a live entity, a position is kept whenever m_8049_ yields a tag; the
				// tag's id is not read here.
				if (entity == null)
				{
					CompoundTag tag = chunk.m_8049_(pos);
					if (tag != null)
						result.add(pos);
				}
			}
			// Stored as an unmodifiable copy, so callers cannot alter the cached list.
			cwsm$bombs = List.copyOf(result);
		}
		return cwsm$bombs;
	}

	@Override
	public List<BlockPos> witherstormmod$getJukeboxPositions()
	{
		if (witherstormmod$jukeboxes == null)
		{
			LevelChunk chunk = (LevelChunk) (Object) this;
			List<BlockPos> result = new ArrayList<>();
			for (BlockPos pos : chunk.m_5928_())
			{
				BlockEntity entity = chunk.m_62954_().get(pos);
				if (entity instanceof JukeboxBlockEntity)
				{
					result.add(pos);
					continue;
				}

				if (entity == null)
				{
					CompoundTag tag = chunk.m_8049_(pos);
					if (tag != null)
					{
						String id = tag.m_128461_("id");
						// Both the namespaced and the bare id are accepted, so a tag with id
						// "jukebox" matches as well as one with "minecraft:jukebox".
						if ("minecraft:jukebox".equals(id) || "jukebox".equals(id))
							result.add(pos);
					}
				}
			}
			witherstormmod$jukeboxes = List.copyOf(result);
		}
		return witherstormmod$jukeboxes;
	}

	@Override
	public void witherstormmod$invalidateJukeboxes()
	{
		witherstormmod$jukeboxes = null;
		cwsm$bombs = null;
	}

	@Inject(method = "setBlockEntity", at = @At("HEAD"))
	private void witherstormmod$onSet(BlockEntity entity, CallbackInfo ci)
	{
		witherstormmod$invalidateJukeboxes();
	}

	@Inject(method = "removeBlockEntity", at = @At("HEAD"))
	private void witherstormmod$onRemove(BlockPos pos, CallbackInfo ci)
	{
		witherstormmod$invalidateJukeboxes();
	}

	@Inject(method = "clearAllBlockEntities", at = @At("HEAD"))
	private void witherstormmod$onClear(CallbackInfo ci)
	{
		witherstormmod$invalidateJukeboxes();
	}
}
