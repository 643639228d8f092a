// Stand-in for Minecraft's block entity render dispatcher (net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher): renderers by block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderDispatcher {
	// renderers
	public final Map<BlockEntityType<?>, BlockEntityRenderer<?>> f_112253_ = new HashMap<>();

	// getRenderer: null when the type has none
	@SuppressWarnings("unchecked")
	public <E extends BlockEntity> BlockEntityRenderer<E> m_112265_(E tile) {
		return (BlockEntityRenderer<E>) f_112253_.get(tile.getType());
	}
}
