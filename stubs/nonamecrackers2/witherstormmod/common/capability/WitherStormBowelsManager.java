// Stand-in for the host mod's bowels dimension manager (nonamecrackers2.witherstormmod.common.capability.WitherStormBowelsManager): bowels instances and who is inside them.
package nonamecrackers2.witherstormmod.common.capability;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

public class WitherStormBowelsManager {
	private final List<BowelsInstance> instances = new ArrayList<>();

	public BowelsInstance createInstance(BlockPos origin) {
		BowelsInstance instance = new BowelsInstance(origin);
		this.instances.add(instance);
		return instance;
	}

	public BowelsInstance getInstanceFromEntity(Entity entity) {
		for (BowelsInstance instance : this.instances)
			if (instance.entities.contains(entity.m_20148_()))
				return instance;
		return null;
	}

	// Entrants land a little above the instance's origin.
	public BlockPos calculateEntrancePos(BowelsInstance instance) {
		return instance.origin.m_6630_(2);
	}

	public static class BowelsInstance {
		private final BlockPos origin;
		private final Set<UUID> entities = new HashSet<>();
		private UUID commandBlockUUID;
		private boolean completed;

		public BowelsInstance(BlockPos origin) {
			this.origin = origin;
		}

		public void addEntity(Entity entity) {
			this.entities.add(entity.m_20148_());
		}

		public UUID getCommandBlockUUID() {
			return this.commandBlockUUID;
		}

		public void setCommandBlockUUID(UUID id) {
			this.commandBlockUUID = id;
		}

		public boolean isCompleted() {
			return this.completed;
		}

	}
}
