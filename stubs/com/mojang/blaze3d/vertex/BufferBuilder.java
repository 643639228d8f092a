// Stand-in for Minecraft's vertex buffer builder (com.mojang.blaze3d.vertex.BufferBuilder): counts the vertices it is given; no bytes are written.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import nonamecrackers2.witherstormmod.mixin.MixinBufferBuilder;

// The host mod's mixin adds MixinBufferBuilder at run time. No vertex bytes are kept, so the buffer holds no native memory.
public class BufferBuilder implements VertexConsumer, MixinBufferBuilder {
	// buffer
	private ByteBuffer f_85648_;
	private VertexFormat format;
	private VertexFormat.Mode mode;
	private int vertices;
	private boolean building;

	public BufferBuilder(int capacity) {
	}

	@Override
	public ByteBuffer witherstormmod$getBuffer() {
		return f_85648_;
	}

	@Override
	public void witherstormmod$setBuffer(ByteBuffer buffer) {
		f_85648_ = buffer;
	}

	// begin
	public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
		if (building) throw new IllegalStateException("Already building!");
		this.building = true;
		this.mode = mode;
		this.format = format;
		this.vertices = 0;
	}

	// end
	public RenderedBuffer m_231175_() {
		if (!building) throw new IllegalStateException("Not building!");
		building = false;
		return new RenderedBuffer(format, mode, vertices);
	}

	@Override
	public VertexConsumer m_5483_(double x, double y, double z) {
		return this;
	}

	@Override
	public VertexConsumer m_6122_(int r, int g, int b, int a) {
		return this;
	}

	@Override
	public VertexConsumer m_7421_(float u, float v) {
		return this;
	}

	@Override
	public VertexConsumer m_7122_(int u, int v) {
		return this;
	}

	@Override
	public VertexConsumer m_7120_(int u, int v) {
		return this;
	}

	@Override
	public VertexConsumer m_5601_(float x, float y, float z) {
		return this;
	}

	@Override
	public void m_5752_() {
		vertices++;
	}

	@Override
	public void m_7404_(int r, int g, int b, int a) {
	}

	@Override
	public void m_141991_() {
	}

	public static class RenderedBuffer {
		final VertexFormat format;
		final VertexFormat.Mode mode;
		public final int vertexCount;

		RenderedBuffer(VertexFormat format, VertexFormat.Mode mode, int vertexCount) {
			this.format = format;
			this.mode = mode;
			this.vertexCount = vertexCount;
		}
	}
}
