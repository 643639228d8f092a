/*
 * Rewrites a quad mesh that draws through shared sequential indices so it has its own index buffer
 * with two triangles per quad, which makes it acceptable to ClusterBatcher.append. enter and leave
 * keep a nesting depth. active is true while that depth is positive and the
 * cwsm.clusterDedicatedIndices property was not set to anything other than true. Counters record
 * conversions and uploaded bytes.
 */
package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.rensaren.cwsmoptimizations.mixin.VertexBufferAccessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.lwjgl.opengl.GL15;
import org.lwjgl.system.MemoryUtil;

public final class ClusterIndexBuffers {
	/**
	 * Boolean.parseBoolean treats any value other than a case-insensitive "true" as false.
	 */
	public static final boolean ENABLED = Boolean.parseBoolean(System.getProperty(
			"cwsm.clusterDedicatedIndices", "true"));
	private static int depth;
	private static long converted, bytes;

	private ClusterIndexBuffers() {}

	public static void enter() { ++depth; }

	public static void leave() { --depth; }

	public static boolean active() { return ENABLED && depth > 0; }

	public static long convertedCount() { return converted; }

	public static long uploadedBytes() { return bytes; }

	/**
	 * Matches the conditions under which isolate does real work, apart from its multiple-of-six
	 * check.
	 */
	public static boolean needsIsolation(VertexBuffer buffer) {
		VertexBufferAccessor access = (VertexBufferAccessor) buffer;
		return access.cwsm$getSequentialIndices() != null
				&& access.witherstormmod$getMode() == VertexFormat.Mode.QUADS
				&& access.witherstormmod$getIndexCount() > 0;
	}

	// Replaces the shared sequential quad indices with a dedicated index buffer
	public static void isolate(VertexBuffer buffer) {
		RenderSystem.assertOnRenderThread();
		VertexBufferAccessor access = (VertexBufferAccessor) buffer;
		if (access.cwsm$getSequentialIndices() == null
				|| access.witherstormmod$getMode() != VertexFormat.Mode.QUADS) return;
		int count = access.witherstormmod$getIndexCount();
		if (count == 0) return;
		if (count % 6 != 0) throw new IllegalStateException("Incomplete cluster quad indices: " + count);
		// Example: 12 indices make 2 quads, so 8 vertices, and size is 12 times the chosen type's
		// byte width; multiplyExact throws on overflow.
		int vertices = Math.multiplyExact(count / 6, 4);
		VertexFormat.IndexType type = VertexFormat.IndexType.m_166933_(vertices);
		int size = Math.multiplyExact(count, type.f_166924_);
		ByteBuffer data = MemoryUtil.memAlloc(size).order(ByteOrder.nativeOrder());
		try {
			// Each quad emits base, base+1, base+2, base+2, base+3, base, e.g. 4, 5, 6, 6, 7, 4
			// for the second quad.
			for (int base = 0; base < vertices; base += 4) {
				put(data, type, base);
				put(data, type, base + 1);
				put(data, type, base + 2);
				put(data, type, base + 2);
				put(data, type, base + 3);
				put(data, type, base);
			}
			data.flip();
			// The vertex array is bound first, so the element buffer binding is recorded in it.
			buffer.m_85921_();
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, access.cwsm$getIndexBufferId());
			GL15.glBufferData(GL15.GL_ELEMENT_ARRAY_BUFFER, data, GL15.GL_STATIC_DRAW);
			access.cwsm$setIndexType(type);
			// Clearing sequential indices marks the conversion done, so needsIsolation and later
			// isolate calls skip this buffer.
			access.cwsm$setSequentialIndices(null);
			++converted;
			bytes += size;
		} finally {
			// Native memory is freed and the vertex array unbound even if the upload throws.
			MemoryUtil.memFree(data);
			VertexBuffer.m_85931_();
		}
	}

	private static void put(ByteBuffer data, VertexFormat.IndexType type, int value) {
		// INT indices are written as ints, and any other type is written as shorts.
		if (type == VertexFormat.IndexType.INT) data.putInt(value);
		else data.putShort((short) value);
	}
}
