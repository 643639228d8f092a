// Stand-in for Minecraft's baked block model (net.minecraft.client.resources.model.BakedModel): models carry no quads here.
package net.minecraft.client.resources.model;

public interface BakedModel {
	BakedModel EMPTY = new BakedModel() {
	};
}
