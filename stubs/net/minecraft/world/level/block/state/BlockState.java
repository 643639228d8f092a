// Stand-in for Minecraft's block state (net.minecraft.world.level.block.state.BlockState): a block with property values; one object per combination.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
	private final Block block;
	private final Map<Property<?>, Comparable<?>> values;

	public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
		this.block = block;
		this.values = values;
	}

	// getBlock
	public Block m_60734_() {
		return block;
	}

	// is(block)
	public boolean m_60713_(Block other) {
		return block == other;
	}

	// is(tag)
	public boolean m_204336_(TagKey<Block> tag) {
		return block.tags.contains(tag);
	}

	// isAir
	public boolean m_60795_() {
		// True for one block only, while Minecraft also counts cave air and void air as air.
		return block == Blocks.f_50016_;
	}

	// hasBlockEntity
	public boolean m_155947_() {
		return block instanceof EntityBlock;
	}

	// getFluidState: no block here holds a fluid
	public FluidState m_60819_() {
		return FluidState.EMPTY;
	}

	// canBeReplaced
	public boolean m_247087_() {
		return block.replaceable;
	}

	// isFaceSturdy
	public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
		// Ignores level, position and face, while Minecraft tests the shape of the named face, so
		// slabs and stairs can differ there.
		return block.solid;
	}

	// getCollisionShape: a full cube for solid blocks, nothing otherwise
	public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext context) {
		// Minecraft asks the block for its shape, so partial shapes such as slabs exist there but
		// never here.
		return new VoxelShape(block.solid ? List.of(new AABB(0, 0, 0, 1, 1, 1)) : List.of());
	}

	// getCollisionShape(level, pos)
	public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
		return m_60742_(level, pos, CollisionContext.m_82749_());
	}

	// hasProperty
	public <T extends Comparable<T>> boolean m_61138_(Property<T> property) {
		return values.containsKey(property);
	}

	// getValue
	public <T extends Comparable<T>> T m_61143_(Property<T> property) {
		Comparable<?> value = values.get(property);
		if (value == null) {
			throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
		}
		return property.type().cast(value);
	}

	// setValue
	public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
		if (!values.containsKey(property) || !property.values().contains(value)) {
			throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
		}
		Map<Property<?>, Comparable<?>> next = new HashMap<>(values);
		next.put(property, value);
		return block.state(next);
	}

	@Override
	public String toString() {
		return "BlockState" + values;
	}
}
