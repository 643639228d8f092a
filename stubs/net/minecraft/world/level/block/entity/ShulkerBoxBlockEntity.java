// Stand-in for Minecraft's ShulkerBoxBlockEntity (net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no items or colour, unlike Minecraft's 27-slot box.
 */
public class ShulkerBoxBlockEntity extends BlockEntity {
	public ShulkerBoxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}
}
