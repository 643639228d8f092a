// Stand-in for Minecraft's vertex sorting (com.mojang.blaze3d.vertex.VertexSorting): a marker value kept by RenderSystem.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
	// DISTANCE_TO_ORIGIN
	VertexSorting f_276450_ = new VertexSorting() {
	};
}
