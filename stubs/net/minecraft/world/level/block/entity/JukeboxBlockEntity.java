// Stand-in for Minecraft's jukebox block entity (net.minecraft.world.level.block.entity.JukeboxBlockEntity): whether a record plays.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class JukeboxBlockEntity extends BlockEntity {
	public boolean playing;

	public JukeboxBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	// isRecordPlaying
	public boolean m_272025_() {
		return playing;
	}
}
