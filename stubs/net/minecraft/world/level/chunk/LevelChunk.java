// Stand-in for Minecraft's loaded chunk (net.minecraft.world.level.chunk.LevelChunk): a chunk of a level with its block entity map.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
	private final Level level;

	public LevelChunk(Level level, int x, int z) {
		super(new ChunkPos(x, z), level.m_141937_(), level.buildHeight());
		this.level = level;
	}

	// getBlockEntities
	public Map<BlockPos, BlockEntity> m_62954_() {
		return blockEntities;
	}

	// places a block entity at its position, replacing any there
	public void setBlockEntity(BlockEntity entity) {
		entity.m_142339_(level);
		BlockEntity old = blockEntities.put(entity.m_58899_(), entity);
		pendingBlockEntities.remove(entity.m_58899_());
		if (old != null && old != entity) {
			old.setRemoved();
		}
	}

	public void removeBlockEntity(BlockPos pos) {
		BlockEntity old = blockEntities.remove(pos);
		if (old != null) {
			old.setRemoved();
		}
	}

	public void clearAllBlockEntities() {
		blockEntities.values().forEach(BlockEntity::setRemoved);
		blockEntities.clear();
	}
}
