// Stand-in for the host mod's ultimate target manager (nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.ultimatetarget.UltimateTargetManager): the storm's chosen long-range target.
package nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.ultimatetarget;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ChunkPos;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class UltimateTargetManager {
	private final WitherStormEntity entity;
	protected ChunkPos center;
	protected final int chunkBoundaryRadius;
	private LivingEntity ultimateTarget;
	private boolean distracted;

	public UltimateTargetManager(WitherStormEntity entity, int chunkBoundaryRadius) {
		this.entity = entity;
		this.chunkBoundaryRadius = chunkBoundaryRadius;
	}

	public LivingEntity getUltimateTarget() {
		return this.ultimateTarget;
	}

	// The chunk boundary is centred on the target's chunk.
	public void setUltimateTarget(LivingEntity target) {
		this.ultimateTarget = target;
		this.center = target == null ? null : target.m_146902_();
	}

	public boolean isDistracted() {
		return this.distracted;
	}

}
