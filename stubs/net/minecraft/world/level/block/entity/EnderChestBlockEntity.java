// Stand-in for Minecraft's EnderChestBlockEntity (net.minecraft.world.level.block.entity.EnderChestBlockEntity).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class EnderChestBlockEntity extends BlockEntity {
	/**
	 * Minecraft's constructor takes only position and state, with no type.
	 */
	public EnderChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}
}
