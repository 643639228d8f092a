// Stand-in for Minecraft's chunk (net.minecraft.world.level.chunk.ChunkAccess): sections of block states, block entities and their pending tags.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public abstract class ChunkAccess implements BlockGetter {
	private final ChunkPos pos;
	private final int minY;
	protected final LevelChunkSection[] sections;
	protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
	protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();

	protected ChunkAccess(ChunkPos pos, int minY, int height) {
		this.pos = pos;
		this.minY = minY;
		this.sections = new LevelChunkSection[height >> 4];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = new LevelChunkSection();
		}
	}

	// getPos
	public ChunkPos m_7697_() {
		return pos;
	}

	// getSection(index)
	public LevelChunkSection m_183278_(int index) {
		return sections[index];
	}

	private LevelChunkSection sectionAt(int y) {
		int index = (y >> 4) - (minY >> 4);
		return index < 0 || index >= sections.length ? null : sections[index];
	}

	@Override
	public BlockState m_8055_(BlockPos pos) {
		LevelChunkSection section = sectionAt(pos.m_123342_());
		return section == null ? Blocks.f_50016_.m_49966_() : section.m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
	}

	// sets a state; returns the one replaced, or null outside the chunk's height
	public BlockState setBlockState(BlockPos pos, BlockState state) {
		LevelChunkSection section = sectionAt(pos.m_123342_());
		return section == null ? null : section.setBlockState(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state, false);
	}

	// getHeight(type, localX, localZ): the y of the highest block the type counts, or one below the bottom
	public int m_5885_(Heightmap.Types type, int x, int z) {
		for (int i = sections.length - 1; i >= 0; i--) {
			if (sections[i].m_63002_(type::counts)) {
				for (int y = 15; y >= 0; y--) {
					if (type.counts(sections[i].m_62982_(x, y, z))) {
						return minY + i * 16 + y;
					}
				}
			}
		}
		return minY - 1;
	}

	@Override
	public BlockEntity m_7702_(BlockPos pos) {
		return blockEntities.get(pos);
	}

	// the tag of a block entity not yet made
	public void setBlockEntityNbt(CompoundTag tag) {
		pendingBlockEntities.put(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")), tag);
	}

	// getBlockEntityNbt
	public CompoundTag m_8049_(BlockPos pos) {
		return pendingBlockEntities.get(pos);
	}

	// getBlockEntitiesPos: made and pending alike
	public Set<BlockPos> m_5928_() {
		Set<BlockPos> out = new LinkedHashSet<>(blockEntities.keySet());
		out.addAll(pendingBlockEntities.keySet());
		return out;
	}
}
