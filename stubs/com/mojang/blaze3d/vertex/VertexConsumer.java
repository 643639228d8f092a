// Stand-in for Minecraft's vertex sink (com.mojang.blaze3d.vertex.VertexConsumer): the per-element calls plus the combined vertex and float colour forms.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
	// vertex
	VertexConsumer m_5483_(double x, double y, double z);

	// color
	VertexConsumer m_6122_(int r, int g, int b, int a);

	// uv
	VertexConsumer m_7421_(float u, float v);

	// overlayCoords
	VertexConsumer m_7122_(int u, int v);

	// uv2
	VertexConsumer m_7120_(int u, int v);

	// normal
	VertexConsumer m_5601_(float x, float y, float z);

	// endVertex
	void m_5752_();

	// defaultColor
	void m_7404_(int r, int g, int b, int a);

	// unsetDefaultColor
	void m_141991_();

	// vertex: one whole entity-format vertex
	default void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) {
		m_5483_(x, y, z);
		m_85950_(r, g, b, a);
		m_7421_(u, v);
		m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF);
		m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF);
		m_5601_(nx, ny, nz);
		m_5752_();
	}

	// color
	default VertexConsumer m_85950_(float r, float g, float b, float a) {
		return m_6122_((int) (r * 255F), (int) (g * 255F), (int) (b * 255F), (int) (a * 255F));
	}
}
