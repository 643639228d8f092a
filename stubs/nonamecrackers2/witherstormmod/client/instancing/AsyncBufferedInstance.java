// Stand-in for the host mod's off-thread cached draw (nonamecrackers2.witherstormmod.client.instancing.AsyncBufferedInstance): builds are only marked done, no vertices are made.
package nonamecrackers2.witherstormmod.client.instancing;

import java.util.concurrent.ExecutorService;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;

public class AsyncBufferedInstance extends BufferedInstance {
	public AsyncBufferedInstance(RenderType renderType, Bufferable bufferer, Supplier<Boolean> shouldRemove) {
		super(renderType, bufferer, shouldRemove);
	}

	public void buildBuffer(PoseStack pose, ExecutorService pool) {
		this.dirty = false;
	}

	public void checkBufferBuilderStatus() {
	}
}
