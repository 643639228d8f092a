/*
 * Replaces the full block-entity scan in searchForPlayingJukeboxes with JukeboxSearch's lookup of
 * playing jukeboxes in the same box.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.JukeboxSearch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value=WitherStormEntity.class,remap=false)
public abstract class JukeboxSearchMixin{
	@Redirect(method="searchForPlayingJukeboxes",at=@At(value="INVOKE",target="Lnonamecrackers2/witherstormmod/common/util/WorldUtil;getBlockEntitiesInAABB(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"))
	private List<BlockEntity> cwsm$jukeboxes(Level level,AABB area){return new ArrayList<>(JukeboxSearch.getPlayingJukeboxesInAABB(level,area));}
}
