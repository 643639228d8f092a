// Stand-in for Minecraft's mob (net.minecraft.world.entity.Mob): a living entity that may be kept from despawning.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
	private boolean persistenceRequired;

	public Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
	}

	// isPersistenceRequired
	public boolean isPersistenceRequired() {
		return persistenceRequired;
	}

	// checkSpawnObstruction: no other living entity stands in the way
	public boolean checkSpawnObstruction(Level level) {
		return level.m_6443_(LivingEntity.class, m_20191_(), e -> e != this && e.m_6084_()).isEmpty();
	}
}
