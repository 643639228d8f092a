// Stand-in for Minecraft's pathfinding mob (net.minecraft.world.entity.PathfinderMob): base of the walking mobs.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
	public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
		super(type, level);
	}
}
