// Stand-in for Minecraft's render state holder (com.mojang.blaze3d.systems.RenderSystem): keeps the state it is given; no GL context exists.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class RenderSystem {
	private static final Matrix4f projection = new Matrix4f();
	private static VertexSorting sorting = VertexSorting.f_276450_;
	private static float fogStart;
	private static float fogEnd = 1F;
	private static final float[] fogColor = {0F, 0F, 0F, 0F};
	private static ShaderInstance shader;
	private static final Matrix4f modelView = new Matrix4f();
	private static final float[] shaderColor = {1F, 1F, 1F, 1F};
	private static final AutoStorageIndexBuffer[] sequential = new AutoStorageIndexBuffer[VertexFormat.Mode.values().length];
	private static boolean cull = true;

	/**
	 * Does nothing here, unlike Minecraft, where it throws when called off the render thread.
	 */
	public static void assertOnRenderThread() {
	}

	public static Matrix4f getProjectionMatrix() {
		return projection;
	}

	public static VertexSorting getVertexSorting() {
		return sorting;
	}

	public static void setProjectionMatrix(Matrix4f matrix, VertexSorting vertexSorting) {
		projection.set(matrix);
		sorting = vertexSorting;
	}

	public static float getShaderFogStart() {
		return fogStart;
	}

	public static float getShaderFogEnd() {
		return fogEnd;
	}

	public static float[] getShaderFogColor() {
		return fogColor;
	}

	public static void setShaderFogStart(float start) {
		fogStart = start;
	}

	public static void setShaderFogEnd(float end) {
		fogEnd = end;
	}

	public static void setShaderFogColor(float r, float g, float b, float a) {
		fogColor[0] = r;
		fogColor[1] = g;
		fogColor[2] = b;
		fogColor[3] = a;
	}

	public static void setShader(Supplier<ShaderInstance> supplier) {
		shader = supplier.get();
	}

	public static ShaderInstance getShader() {
		return shader;
	}

	public static Matrix4f getModelViewMatrix() {
		return modelView;
	}

	public static float[] getShaderColor() {
		return shaderColor;
	}

	public static void setShaderColor(float r, float g, float b, float a) {
		shaderColor[0] = r;
		shaderColor[1] = g;
		shaderColor[2] = b;
		shaderColor[3] = a;
	}

	public static void enableCull() {
		cull = true;
	}

	public static void disableCull() {
		cull = false;
	}

	// One shared index buffer per mode, as for every buffer uploaded with sequential indices
	public static AutoStorageIndexBuffer getSequentialBuffer(VertexFormat.Mode mode) {
		// One buffer per mode is made lazily here, whereas Minecraft shares three: one for QUADS,
		// one for LINES and one for all other modes.
		if (sequential[mode.ordinal()] == null) sequential[mode.ordinal()] = new AutoStorageIndexBuffer();
		return sequential[mode.ordinal()];
	}

	public static final class AutoStorageIndexBuffer {
		// bind: no GL here
		public void m_221946_(int indexCount) {
		}
	}
}
