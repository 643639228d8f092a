// Stand-in for Minecraft's GPU vertex buffer (com.mojang.blaze3d.vertex.VertexBuffer): keeps ids, format and counts and records draws; issues no GL calls.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.systems.RenderSystem;
import com.rensaren.cwsmoptimizations.mixin.VertexBufferAccessor;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

// Implements the mod's VertexBufferAccessor, as the mod's accessor mixin makes it at run time.
public class VertexBuffer implements AutoCloseable, VertexBufferAccessor {
	// Every buffer drawn with a shader, in order
	public static final List<VertexBuffer> drawn = new ArrayList<>();
	private static int nextId = 1;

	private int vertexBufferId;
	private int indexBufferId;
	private int arrayObjectId;
	private VertexFormat format;
	private RenderSystem.AutoStorageIndexBuffer sequentialIndices;
	private VertexFormat.IndexType indexType;
	private int indexCount;
	private VertexFormat.Mode mode;

	public VertexBuffer(Usage usage) {
		// Ids come from a counter starting at 1, not from GL, so each buffer gets three distinct
		// positive ids.
		this.vertexBufferId = nextId++;
		this.indexBufferId = nextId++;
		this.arrayObjectId = nextId++;
	}

	// upload
	public void m_231221_(BufferBuilder.RenderedBuffer rendered) {
		if (m_231230_()) return;
		format = rendered.format;
		mode = rendered.mode;
		indexCount = mode == VertexFormat.Mode.QUADS ? rendered.vertexCount / 4 * 6 : rendered.vertexCount;
		indexType = VertexFormat.IndexType.m_166933_(rendered.vertexCount);
		// Always set here, whereas Minecraft keeps the shared sequential buffer only for
		// sequentially indexed data and null when it uploads its own indices.
		sequentialIndices = RenderSystem.getSequentialBuffer(mode);
	}

	// bind: no GL here
	public void m_85921_() {
	}

	// unbind
	public static void m_85931_() {
	}

	// draw: no GL here
	public void m_166882_() {
	}

	// drawWithShader: recorded only
	public void m_253207_(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
		drawn.add(this);
	}

	private VertexFormat.IndexType getIndexType() {
		return indexType;
	}

	// getFormat
	public VertexFormat m_166892_() {
		return format;
	}

	// isInvalid
	public boolean m_231230_() {
		return arrayObjectId == -1;
	}

	@Override
	public int cwsm$getVertexBufferId() {
		return vertexBufferId;
	}

	@Override
	public void cwsm$setVertexBufferId(int id) {
		vertexBufferId = id;
	}

	@Override
	public int cwsm$getIndexBufferId() {
		return indexBufferId;
	}

	@Override
	public void cwsm$setIndexBufferId(int id) {
		indexBufferId = id;
	}

	@Override
	public int cwsm$getArrayObjectId() {
		return arrayObjectId;
	}

	@Override
	public void cwsm$setArrayObjectId(int id) {
		arrayObjectId = id;
	}

	@Override
	public VertexFormat cwsm$getFormat() {
		return format;
	}

	@Override
	public void cwsm$setFormat(VertexFormat format) {
		this.format = format;
	}

	@Override
	public int witherstormmod$getIndexCount() {
		return indexCount;
	}

	@Override
	public void cwsm$setIndexCount(int count) {
		indexCount = count;
	}

	@Override
	public VertexFormat.Mode witherstormmod$getMode() {
		return mode;
	}

	@Override
	public void cwsm$setMode(VertexFormat.Mode mode) {
		this.mode = mode;
	}

	@Override
	public RenderSystem.AutoStorageIndexBuffer cwsm$getSequentialIndices() {
		return sequentialIndices;
	}

	@Override
	public void cwsm$setSequentialIndices(RenderSystem.AutoStorageIndexBuffer indices) {
		sequentialIndices = indices;
	}

	@Override
	public VertexFormat.IndexType witherstormmod$getIndexType() {
		return getIndexType();
	}

	@Override
	public void cwsm$setIndexType(VertexFormat.IndexType type) {
		indexType = type;
	}

	@Override
	public void close() {
		// Only marks the ids -1; Minecraft also deletes the GL buffers.
		vertexBufferId = -1;
		indexBufferId = -1;
		arrayObjectId = -1;
	}

	public enum Usage {
		STATIC, DYNAMIC
	}
}
