// Stand-in for Forge's mob spawn events (net.minecraftforge.event.entity.living.MobSpawnEvent): FinalizeSpawn fired before a mob's spawn setup.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.eventbus.api.Event;

public class MobSpawnEvent extends Event {
	private final Mob mob;
	private final ServerLevelAccessor level;
	private final double x, y, z;

	MobSpawnEvent(Mob mob, ServerLevelAccessor level, double x, double y, double z) {
		this.mob = mob;
		this.level = level;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public Mob getEntity() {
		return mob;
	}

	public ServerLevelAccessor getLevel() {
		return level;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}

	public static class FinalizeSpawn extends MobSpawnEvent {
		private final MobSpawnType spawnType;
		private boolean spawnCancelled;

		public FinalizeSpawn(Mob mob, ServerLevelAccessor level, double x, double y, double z, MobSpawnType spawnType) {
			super(mob, level, x, y, z);
			this.spawnType = spawnType;
		}

		@Override
		public boolean isCancelable() {
			return true;
		}

		public MobSpawnType getSpawnType() {
			return spawnType;
		}

		/**
		 * Always false here, as nothing sets it; in Forge setSpawnCancelled lets a listener stop
		 * the spawn.
		 */
		public boolean isSpawnCancelled() {
			return spawnCancelled;
		}

	}
}
