// Stand-in for Minecraft's parrot (net.minecraft.world.entity.animal.Parrot): a bird that a player may tame.
package net.minecraft.world.entity.animal;

import java.util.UUID;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Parrot extends PathfinderMob {
	private UUID owner;

	public Parrot(EntityType<? extends Parrot> type, Level level) {
		super(type, level);
	}

	// isTame
	public boolean isTame() {
		return owner != null;
	}

	// getOwnerUUID
	public UUID getOwnerUUID() {
		return owner;
	}

	public void tame(UUID owner) {
		this.owner = owner;
	}
}
