// Stand-in for Minecraft's vertex format (com.mojang.blaze3d.vertex.VertexFormat): a name and vertex size; no GL state.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
	private final String name;
	private final int vertexSize;

	public VertexFormat(String name, int vertexSize) {
		this.name = name;
		this.vertexSize = vertexSize;
	}

	// getVertexSize
	public int m_86020_() {
		return vertexSize;
	}

	// setupBufferState: no GL here
	public void m_166912_() {
	}

	@Override
	public String toString() {
		return name;
	}

	public enum Mode {
		LINES(4), LINE_STRIP(5), TRIANGLES(4), TRIANGLE_STRIP(5), TRIANGLE_FAN(6), QUADS(4);

		// asGLMode: quads are drawn as triangles
		public final int f_166946_;

		Mode(int glMode) {
			this.f_166946_ = glMode;
		}
	}

	public enum IndexType {
		SHORT(0x1403, 2), INT(0x1405, 4);

		// asGLType
		public final int f_166923_;
		// bytes
		public final int f_166924_;

		IndexType(int glType, int bytes) {
			this.f_166923_ = glType;
			this.f_166924_ = bytes;
		}

		// least: the narrowest type able to index the given vertex count
		public static IndexType m_166933_(int vertices) {
			return (vertices & -65536) != 0 ? INT : SHORT;
		}
	}
}
