// Stand-in for Minecraft's block model renderer (net.minecraft.client.renderer.block.ModelBlockRenderer): an empty model emits no quads; renders are counted.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class ModelBlockRenderer {
	// Models rendered so far.
	public int rendered;

	// Forge's renderModel with model data and render type
	public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float r, float g, float b, int light, int overlay, ModelData data, RenderType type) {
		rendered++;
	}
}
