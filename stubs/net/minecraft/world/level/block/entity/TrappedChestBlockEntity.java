// Stand-in for Minecraft's TrappedChestBlockEntity (net.minecraft.world.level.block.entity.TrappedChestBlockEntity): a chest.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class TrappedChestBlockEntity extends ChestBlockEntity {
	/**
	 * Minecraft's constructor takes only position and state, with no type.
	 */
	public TrappedChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}
}
