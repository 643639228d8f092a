// Stand-in for Minecraft's block render dispatcher (net.minecraft.client.renderer.block.BlockRenderDispatcher): block models and the model renderer.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;

public class BlockRenderDispatcher {
	private final ModelBlockRenderer modelRenderer = new ModelBlockRenderer();

	// getBlockModel: every block has the same empty model
	public BakedModel m_110910_(BlockState state) {
		return BakedModel.EMPTY;
	}

	// getModelRenderer
	public ModelBlockRenderer m_110937_() {
		return modelRenderer;
	}
}
