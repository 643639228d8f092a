// Stand-in for the host mod's cached draw (nonamecrackers2.witherstormmod.client.instancing.BufferedInstance): a render type, a draw callback and the vertex buffer it fills.
package nonamecrackers2.witherstormmod.client.instancing;

import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;

public class BufferedInstance implements AutoCloseable {
	protected final RenderType renderType;
	protected final Bufferable bufferer;
	protected final Supplier<Boolean> shouldRemove;
	protected VertexBuffer buffer;
	protected boolean dirty = true;

	public BufferedInstance(RenderType renderType, Bufferable bufferer, Supplier<Boolean> shouldRemove) {
		this.renderType = renderType;
		this.bufferer = bufferer;
		this.shouldRemove = shouldRemove;
	}

	public RenderType getRenderType() {
		return this.renderType;
	}

	public void bufferInto(PoseStack stack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
		this.bufferer.bufferInto(stack, consumer, light, overlay, r, g, b, a);
	}

	@Override
	public void close() {
		if (this.buffer != null)
			this.buffer.close();
		this.buffer = null;
	}

	@FunctionalInterface
	public interface Bufferable {
		void bufferInto(PoseStack stack, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a);
	}
}
