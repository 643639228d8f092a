// Stand-in for Minecraft's avoid-entity goal (net.minecraft.world.entity.ai.goal.AvoidEntityGoal): the mob that flees.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
	protected PathfinderMob mob;
}
