// Stand-in for Minecraft's enderman (net.minecraft.world.entity.monster.EnderMan): the carried block.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class EnderMan extends PathfinderMob {
	private BlockState carried;

	public EnderMan(EntityType<? extends EnderMan> type, Level level) {
		super(type, level);
	}

	// setCarriedBlock
	public void m_32521_(BlockState state) {
		// A plain field here, unlike Minecraft, which keeps it in synced, saved entity data.
		carried = state;
	}

	// getCarriedBlock
	public BlockState m_32530_() {
		return carried;
	}
}
