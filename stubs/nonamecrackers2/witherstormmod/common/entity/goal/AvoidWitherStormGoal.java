// Stand-in for the host mod's flee-from-storm goal (nonamecrackers2.witherstormmod.common.entity.goal.AvoidWitherStormGoal): this mod only patches its portal search.
package nonamecrackers2.witherstormmod.common.entity.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class AvoidWitherStormGoal extends AvoidEntityGoal<WitherStormEntity> {
	public AvoidWitherStormGoal(PathfinderMob mob) {
		this.mob = mob;
	}
}
