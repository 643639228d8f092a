// Stand-in for Minecraft's block entity (net.minecraft.world.level.block.entity.BlockEntity): type, position, state, level and its saved tag.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntity {
	private final BlockEntityType<?> type;
	private final BlockPos pos;
	private BlockState state;
	private Level level;
	private boolean removed;
	// the data last loaded, kept so a save writes it back
	private CompoundTag data = new CompoundTag();

	public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		this.type = type;
		this.pos = pos.m_7949_();
		this.state = state;
	}

	public BlockEntityType<?> getType() {
		return type;
	}

	// getBlockPos
	public BlockPos m_58899_() {
		return pos;
	}

	// getBlockState
	public BlockState m_58900_() {
		return state;
	}

	// getLevel
	public Level m_58904_() {
		return level;
	}

	// setLevel
	public void m_142339_(Level level) {
		this.level = level;
	}

	// isRemoved
	public boolean m_58901_() {
		return removed;
	}

	public void setRemoved() {
		removed = true;
	}

	// load
	public void m_142466_(CompoundTag tag) {
		data = tag.m_6426_();
	}

	// the saved form: the loaded data (with its id) and the position
	public CompoundTag serializeNBT() {
		CompoundTag tag = data.m_6426_();
		tag.m_128405_("x", pos.m_123341_());
		tag.m_128405_("y", pos.m_123342_());
		tag.m_128405_("z", pos.m_123343_());
		return tag;
	}
}
