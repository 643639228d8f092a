/*
 * Rebinds a buffer's state just before VertexBuffer's inner draw() call, but only while
 * BufferedDrawEngine reports a cached-buffer draw; other draws pass through untouched. Optionally
 * it asserts that the bound vertex array, attribute 0 buffer and stride match this buffer.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.rensaren.cwsmoptimizations.client.BufferedDrawEngine;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(VertexBuffer.class)
public abstract class CachedBufferDrawMixin
{
	/**
	 * Read once at class load from the JVM system property cwsm.verifyBufferBindings. Only the
	 * value true (ignoring case) enables the checks, and changing the property later has no
	 * effect.
	 */
	@Unique
	private static final boolean cwsm$validateDraw = Boolean.getBoolean("cwsm.verifyBufferBindings");

	@Inject(
			method = "_drawWithShader",
			at = @At(
					value = "INVOKE",
					target = "Lcom/mojang/blaze3d/vertex/VertexBuffer;draw()V"
			)
	)
	private void cwsm$validateBinding(Matrix4f modelView, Matrix4f projection, ShaderInstance shader, CallbackInfo ci)
	{
		if (!BufferedDrawEngine.drawingCachedBuffer())
			return;

		VertexBufferAccessor access = (VertexBufferAccessor) this;
		((VertexBuffer) (Object) this).m_85921_();
		// Indices come from one of two places. Either a shared sequential index buffer is sized
		// through m_221946_ with this buffer's index count, or the buffer's own element array
		// buffer id is bound directly.
		RenderSystem.AutoStorageIndexBuffer sequential = access.cwsm$getSequentialIndices();
		if (sequential != null)
			sequential.m_221946_(access.witherstormmod$getIndexCount());
		else
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, access.cwsm$getIndexBufferId());
		if (!cwsm$validateDraw || access.witherstormmod$getIndexCount() == 0)
			return;

		int vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
		int position = GL20.glGetVertexAttribi(0, GL15.GL_VERTEX_ATTRIB_ARRAY_BUFFER_BINDING);
		int stride = GL20.glGetVertexAttribi(0, GL20.GL_VERTEX_ATTRIB_ARRAY_STRIDE);
		// All three values are read for attribute 0 only. Any mismatch with this buffer's array
		// object, vertex buffer id or format stride (m_86020_) fails hard, and the message lists
		// every observed and expected value.
		if (vao != access.cwsm$getArrayObjectId() || position != access.cwsm$getVertexBufferId()
				|| stride != access.cwsm$getFormat().m_86020_())
			throw new AssertionError(
					"CACHED_DRAW_BINDING_CORRUPT vao=" + vao + " expected=" + access.cwsm$getArrayObjectId()
							+ " position=" + position + " expected=" + access.cwsm$getVertexBufferId()
							+ " stride=" + stride + " expected=" + access.cwsm$getFormat().m_86020_()
			);
	}
}
