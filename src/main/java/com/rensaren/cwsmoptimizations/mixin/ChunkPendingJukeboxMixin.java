/*
 * Drops a chunk's cached jukebox and bomb lists before a block-entity tag is stored through
 * setBlockEntityNbt, so the next lookup rescans the chunk. Only chunk objects that implement
 * ChunkJukeboxAccess are affected.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.ChunkJukeboxAccess;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.ChunkAccess;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ChunkAccess.class)
public abstract class ChunkPendingJukeboxMixin
{
	@Inject(method = "setBlockEntityNbt", at = @At("HEAD"))
	private void witherstormmod$onPendingNbt(CompoundTag tag, CallbackInfo ci)
	{
		if (this instanceof ChunkJukeboxAccess index)
			index.witherstormmod$invalidateJukeboxes();
	}
}
