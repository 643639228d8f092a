/*
 * Makes IgnoredTargetsManager.tick use narrower world searches. Its block-entity scan of a box is
 * answered by BombSearch. Its entity-of-class query becomes a type-test query over the same box,
 * so tick gets only the candidates these helpers pick.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.BombSearch;
import com.rensaren.cwsmoptimizations.RestrictionTypeTest;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.IgnoredTargetsManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value=IgnoredTargetsManager.class,remap=false)
public abstract class IgnoredTargetsSearchMixin{
	@Redirect(method="tick",at=@At(value="INVOKE",target="Lnonamecrackers2/witherstormmod/common/util/WorldUtil;getBlockEntitiesInAABB(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"))
	private List<BlockEntity> cwsm$bombs(Level level,AABB box){return BombSearch.get(level,box);}
	@Redirect(method="tick",at=@At(value="INVOKE",target="Lnet/minecraft/world/level/Level;getEntitiesOfClass(Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;",remap=true))
	private List<Entity> cwsm$restrictionEntities(Level level,Class<Entity> unused,AABB box){return level.m_142425_(RestrictionTypeTest.INSTANCE,box,EntitySelector.f_20408_);}
}
