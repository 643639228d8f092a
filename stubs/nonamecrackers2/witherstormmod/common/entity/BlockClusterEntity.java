// Stand-in for the host mod's block cluster entity (nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity): a flying clump of blocks, held as plain fields.
package nonamecrackers2.witherstormmod.common.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class BlockClusterEntity extends Entity {
	private static final EntityDataAccessor<Map<BlockPos, BlockState>> BLOCKS = new EntityDataAccessor<>(8);
	private static final EntityDataAccessor<List<CompoundTag>> TILE_DATA = new EntityDataAccessor<>(9);
	private Map<BlockPos, BlockState> blocks = new HashMap<>();
	private List<CompoundTag> tileData = new ArrayList<>();
	private BlockPos startPos = new BlockPos(0, 0, 0);
	private float width = 1.0F;
	private float height = 1.0F;
	private float depth = 1.0F;
	private BlockPos fadePos;
	private float fadeStrength;
	private int fadeDistanceOffset;
	private int headCreatedFrom = -1;

	public BlockClusterEntity(EntityType<? extends BlockClusterEntity> type, Level level) {
		super(type, level);
	}

	// Block offsets are relative to the start position.
	public Map<BlockPos, BlockState> getBlocks() {
		return this.blocks;
	}

	public void setBlocks(Map<BlockPos, BlockState> blocks) {
		this.blocks = blocks;
	}

	public void addBlock(BlockState state, BlockPos offset) {
		this.blocks.put(offset, state);
	}

	public BlockPos getStartPos() {
		return this.startPos;
	}

	public void setStartPos(BlockPos pos) {
		this.startPos = pos;
	}

	public void setSize(float width, float height, float depth) {
		this.width = width;
		this.height = height;
		this.depth = depth;
	}

	public List<CompoundTag> getTileData() {
		return this.tileData;
	}

	public void setTileData(List<CompoundTag> tileData) {
		this.tileData = tileData;
	}

	public void addTileData(CompoundTag tag) {
		List<CompoundTag> copy = new ArrayList<>(this.tileData);
		copy.add(tag);
		this.tileData = copy;
	}

	public BlockPos getFadePos() {
		return this.fadePos;
	}

	public void setFadePos(BlockPos pos) {
		this.fadePos = pos;
	}

	public float getFadeStrength() {
		return this.fadeStrength;
	}

	public void setFadeStrength(float strength) {
		this.fadeStrength = strength;
	}

	public int getFadeDistanceOffset() {
		return this.fadeDistanceOffset;
	}

	public void setFadeDistanceOffset(int offset) {
		this.fadeDistanceOffset = offset;
	}

	public boolean createdFromTractorBeam() {
		return this.headCreatedFrom >= 0;
	}

	public int getHeadCreatedFrom() {
		return this.headCreatedFrom;
	}

	// A head index marks the cluster as pulled out by that head's tractor beam; -1 means not from a beam.
	public void setHeadCreatedFrom(int head) {
		this.headCreatedFrom = head;
	}
}
