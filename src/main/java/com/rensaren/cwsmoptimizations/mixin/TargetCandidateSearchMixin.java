package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.TargetCandidateTypeTest;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

import nonamecrackers2.witherstormmod.common.entity.goal.WitherStormTargetingGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * The goal's living-entity query that only asks whether its target is still in the box carries
 * the target in a TargetCandidateTypeTest, so the section index answers for that one entity.
 */
@Mixin(value=WitherStormTargetingGoal.class,remap=false)
public abstract class TargetCandidateSearchMixin{
	@Shadow protected LivingEntity target;

	@Redirect(method={"canContinueToUse","m_8045_"},at=@At(value="INVOKE",target="Lnonamecrackers2/witherstormmod/common/util/WorldUtil;getPerformantEntitiesOfClass(Lnet/minecraft/server/level/ServerLevel;Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"))
	private List<LivingEntity> cwsm$targetCandidate(ServerLevel level,Class<LivingEntity> ignoredType,AABB box){return level.m_142425_(new TargetCandidateTypeTest(this.target),box,EntitySelector.f_20408_);}
}
