// Stand-in for the host mod's per-head targeting goal (nonamecrackers2.witherstormmod.common.entity.goal.WitherStormTargetingGoal): its target fields and search area.
package nonamecrackers2.witherstormmod.common.entity.goal;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.phys.AABB;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class WitherStormTargetingGoal extends Goal {
	protected final WitherStormEntity storm;
	protected final int headIndex;
	protected TargetingConditions targetConditions;
	protected LivingEntity target;

	public WitherStormTargetingGoal(WitherStormEntity storm, int headIndex, TargetingConditions targetConditions) {
		this.storm = storm;
		this.headIndex = headIndex;
		this.targetConditions = targetConditions;
	}

	protected AABB getTargetSearchArea(double range) {
		return this.storm.m_20191_().m_82400_(range);
	}
}
