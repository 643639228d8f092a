/*
 * In canSummonSymbiont, the call to WorldUtil.getPerformantEntitiesOfClass is replaced by the
 * level's own entity query over the same box. The query uses RestrictionTypeTest.INSTANCE as its
 * type test and filters results with EntitySelector.f_20408_.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.RestrictionTypeTest;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.phys.AABB;

import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.SymbiontSummoningManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = SymbiontSummoningManager.class, remap = false)
public abstract class SymbiontRestrictionSearchMixin
{
    @Redirect(method = "canSummonSymbiont", at = @At(
            value = "INVOKE",
            target = "Lnonamecrackers2/witherstormmod/common/util/WorldUtil;getPerformantEntitiesOfClass(Lnet/minecraft/server/level/ServerLevel;Ljava/lang/Class;Lnet/minecraft/world/phys/AABB;)Ljava/util/List;"))
    private List<Entity> cwsm$restrictions(ServerLevel level, Class<Entity> ignoredType, AABB box)
    {
        // The class passed to the original call is ignored; RestrictionTypeTest alone decides
        // which entity types match.
        return level.m_142425_(RestrictionTypeTest.INSTANCE, box, EntitySelector.f_20408_);
    }
}
