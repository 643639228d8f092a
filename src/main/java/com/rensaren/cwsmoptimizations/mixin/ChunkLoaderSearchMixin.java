/*
 * Swaps the getAllEntities iteration in the storm's server AI step for ChunkLoaderLookup's result,
 * so the host's loop that picks chunk loaders out of every entity walks a shorter sequence. The
 * redirect names both the mapped and the SRG method.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.ChunkLoaderLookup;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The scan of every entity for chunk loaders lists only the chunk-loader index, through
 * ChunkLoaderLookup.
 */
@Mixin(value=WitherStormEntity.class,remap=false)
public abstract class ChunkLoaderSearchMixin{
	/**
	 * The cast turns the lookup's result into the Iterable<Entity> that the redirected call
	 * returns.
	 */
	@SuppressWarnings("unchecked")
	@Redirect(method={"customServerAiStep","m_8024_"},at=@At(value="INVOKE",target="Lnet/minecraft/server/level/ServerLevel;getAllEntities()Ljava/lang/Iterable;",remap=true))
	private Iterable<Entity> cwsm$chunkLoaders(ServerLevel level){return (Iterable<Entity>)ChunkLoaderLookup.get(level);}
}
