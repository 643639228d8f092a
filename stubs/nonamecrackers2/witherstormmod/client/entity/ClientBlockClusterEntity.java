// Stand-in for the host mod's client-side block cluster (nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity): fade, shake and render lists as plain state.
package nonamecrackers2.witherstormmod.client.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;

public class ClientBlockClusterEntity extends BlockClusterEntity {
	public float fadeAmount = 1.0F;
	private float fadeAmountO = 1.0F;
	private int shakeTime;

	public ClientBlockClusterEntity(EntityType<? extends BlockClusterEntity> type, Level level) {
		super(type, level);
	}

	// Scale shrinks toward 0 as the cluster nears its fade point, within the strength's distance past the offset.
	public void calculateFade() {
		this.fadeAmountO = this.fadeAmount;
		BlockPos point = this.getFadePos();
		if (point == null || this.getFadeStrength() <= 0.0F) {
			this.fadeAmount = 1.0F;
			return;
		}
		double distance = Math.sqrt(this.m_20275_(point.m_123341_() + 0.5D, point.m_123342_() + 0.5D, point.m_123343_() + 0.5D)) - this.getFadeDistanceOffset();
		this.fadeAmount = (float) Math.max(0.0D, Math.min(1.0D, distance / this.getFadeStrength()));
	}

	public float lerpFadeAmount(float partialTick) {
		return this.fadeAmountO + (this.fadeAmount - this.fadeAmountO) * partialTick;
	}

	public int getShakeTime() {
		return this.shakeTime;
	}

	public String getToRenderUniqueId() {
		return this.m_20148_() + ":" + this.getBlocks().hashCode();
	}

	// Tile data is stored with world coordinates; the offset is relative to the start position.
	public CompoundTag getTileDataFromOffsetPos(BlockPos offset) {
		BlockPos pos = this.getStartPos().m_121955_(offset);
		for (CompoundTag tag : this.getTileData())
			if (tag.m_128451_("x") == pos.m_123341_() && tag.m_128451_("y") == pos.m_123342_() && tag.m_128451_("z") == pos.m_123343_())
				return tag;
		return null;
	}

	// Blocks with a block entity, drawn through their block entity renderer.
	public Map<BlockPos, BlockState> tilesToRender() {
		Map<BlockPos, BlockState> tiles = new HashMap<>();
		for (Map.Entry<BlockPos, BlockState> block : this.getBlocks().entrySet())
			if (block.getValue().m_155947_())
				tiles.put(block.getKey(), block.getValue());
		return tiles;
	}

	// Plain blocks grouped by render layer; the stand-in draws every plain block in the solid layer.
	public Map<RenderType, Map<BlockPos, BlockState>> toRender() {
		Map<RenderType, Map<BlockPos, BlockState>> layers = new HashMap<>();
		for (Map.Entry<BlockPos, BlockState> block : this.getBlocks().entrySet())
			if (!block.getValue().m_155947_())
				layers.computeIfAbsent(RenderType.m_110451_(), type -> new HashMap<>()).put(block.getKey(), block.getValue());
		return layers;
	}
}
