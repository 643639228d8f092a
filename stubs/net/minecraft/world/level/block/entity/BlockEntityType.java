// Stand-in for Minecraft's block entity type (net.minecraft.world.level.block.entity.BlockEntityType): an id and a factory.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps no set of valid blocks, unlike Minecraft's type.
 */
public class BlockEntityType<T extends BlockEntity> {
	private final String id;
	private final BlockEntitySupplier<? extends T> factory;

	public BlockEntityType(String id, BlockEntitySupplier<? extends T> factory) {
		this.id = id;
		this.factory = factory;
	}

	// create
	public T m_155264_(BlockPos pos, BlockState state) {
		return factory.create(pos, state);
	}

	@Override
	public String toString() {
		return id;
	}

	public interface BlockEntitySupplier<T extends BlockEntity> {
		T create(BlockPos pos, BlockState state);
	}
}
