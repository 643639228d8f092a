package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.BeamCandidateQuery;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The storm's entity query around its head beams goes through BeamCandidateQuery, which keeps
 * only the entities inside a beam envelope and runs the plain query in every other case.
 */
@Mixin(value=WitherStormEntity.class,remap=false)
public abstract class BeamCandidateSearchMixin{
	@Redirect(method={"customServerAiStep","m_8024_"},at=@At(value="INVOKE",target="Lnet/minecraft/world/level/Level;getEntitiesOfClass(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;",remap=true))
	private List<Entity> cwsm$beamCandidates(Level level,Class<Entity> type,AABB box){return BeamCandidateQuery.get(level,type,box,(WitherStormEntity)(Object)this);}
}
