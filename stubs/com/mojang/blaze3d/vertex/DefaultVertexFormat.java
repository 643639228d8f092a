// Stand-in for Minecraft's standard vertex formats (com.mojang.blaze3d.vertex.DefaultVertexFormat): only the formats this mod names.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
	// BLOCK: position, colour, uv, light, normal
	public static final VertexFormat f_85811_ = new VertexFormat("BLOCK", 32);
	// NEW_ENTITY: position, colour, uv, overlay, light, normal
	public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY", 36);
}
