package com.rensaren.cwsmoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.junit.jupiter.api.Test;

/**
 * J30 as far as it runs without a GL context: the batcher's own checks before it queries the
 * driver. Queuing, instanced flushes and isolate all need GL or LWJGL's native memory.
 */
class ClusterBatchingTest {
    @Test
    void aClusterDrawTheBatcherDeclinesIsDrawnAloneOnItsSharedIndices() {
        BufferedDrawEngine engine = BufferedDrawEngine.get();
        engine.levelReload();
        VertexBuffer.drawn.clear();
        engine.flags(false, false, false, false, true);
        engine.render("cluster", RenderType.m_110451_(), () -> false, (pose, consumer, light, overlay, r, g, b, a) -> {
            for (int i = 0; i < 4; ++i)
                consumer.m_5954_(i & 1, i >> 1, 0F, r, g, b, a, 0F, 0F, overlay, light, 0F, 1F, 0F);
        }, new PoseStack(), 0xF000F0, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F, false);

        // Outside ClusterIndexBufferMixin's scope the mesh keeps the shared indices, so the
        // batcher refuses it and the engine draws it at once; nothing waits for a flush.
        assertEquals(1, VertexBuffer.drawn.size());
        assertTrue(ClusterIndexBuffers.needsIsolation(VertexBuffer.drawn.get(0)));
        assertEquals(0, ClusterBatcher.INSTANCE.pendingCount());
        ClusterBatcher.INSTANCE.sourceBoundary();
        ClusterBatcher.INSTANCE.bindingBarrier();
        assertEquals(1, VertexBuffer.drawn.size());
    }
}
