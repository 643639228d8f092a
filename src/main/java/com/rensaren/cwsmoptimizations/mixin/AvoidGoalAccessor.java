/*
 * Exposes the mob owned by an `AvoidEntityGoal` so mixins on its subclasses can reach it through a
 * cast.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AvoidEntityGoal.class)
public interface AvoidGoalAccessor {
    @Accessor("mob")
    PathfinderMob cwsm$mob();
}
