/*
 * Tests BufferedDrawEngine as reached through RenderBufferer.buildAndOrRender, with the flags that
 * RenderBuffererMixin reads set beforehand. It covers per key and render type buffer caching,
 * eviction, the uncached path, asynchronous builds and draw scopes. The quad bufferable records
 * every consumer it is built into, so builtInto.size() counts builds, while VertexBuffer.drawn
 * records each buffer actually drawn. The engine is shared across tests, so empty() clears its
 * cache and the draw list before each one.
 */
package com.rensaren.cwsmoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.rensaren.cwsmoptimizations.mixin.RenderBuffererMixin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;
import nonamecrackers2.witherstormmod.client.instancing.RenderBufferer;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * J29: the host's cached draws, handed by RenderBuffererMixin to the engine.
 */
class BufferedDrawEngineTest {
    /**
     * BODY and EYES are two different render types over the same texture, so one key with both
     * types makes two cache entries.
     */
    static final RenderType BODY = RenderType.m_110446_(new ResourceLocation("witherstormmod", "textures/entity/body.png"));
    static final RenderType EYES = RenderType.m_110488_(new ResourceLocation("witherstormmod", "textures/entity/body.png"));

    final BufferedDrawEngine engine = BufferedDrawEngine.get();
    final List<VertexConsumer> builtInto = new ArrayList<>();
    /**
     * Emits the four corners (i & 1, i >> 1) of a unit square, namely (0,0), (1,0), (0,1) and
     * (1,1). Each call first records its consumer, so a test can count builds and see where they
     * went.
     */
    final BufferedInstance.Bufferable quad = (pose, consumer, light, overlay, r, g, b, a) -> {
        builtInto.add(consumer);
        for (int i = 0; i < 4; ++i)
            consumer.m_5954_(i & 1, i >> 1, 0F, r, g, b, a, 0F, 0F, overlay, light, 0F, 0F, 1F);
    };

    @BeforeEach
    void empty() {
        // levelReload drops every cached buffer, and drawn is cleared so counts start from zero.
        engine.levelReload();
        VertexBuffer.drawn.clear();
    }

    // As the host draws: its one-shot flags set on its RenderBufferer, then buildAndOrRender.
    void render(Object key, RenderType type, Supplier<Boolean> remove, boolean tempDisabled, boolean async) {
        // Both flags are written on every call, so a value from an earlier render in the same test
        // never lingers.
        flag("tempDisabled", tempDisabled);
        flag("useAsyncBuilder", async);
        RenderBufferer.buildAndOrRender(key, type, remove, quad, new PoseStack(), 0xF000F0, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
    }

    static void flag(String name, boolean value) {
        try {
            Field field = RenderBuffererMixin.class.getDeclaredField(name);
            field.setAccessible(true);
            // The field is set on the RenderBufferer singleton that buildAndOrRender uses.
            field.setBoolean(RenderBufferer.getInstance(), value);
        } catch (ReflectiveOperationException e) {
            // Lookup failures become unchecked exceptions, so callers of render need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    @Test
    void cachesOneBufferPerObjectAndTypeAndDropsIt() {
        boolean[] gone = {false};
        render("storm", BODY, () -> gone[0], false, false);
        render("storm", BODY, () -> gone[0], false, false);
        render("storm", EYES, () -> false, false, false);
        // Two draws of storm/BODY and one of storm/EYES cause only two builds, because the second
        // BODY draw reuses its cache entry.
        assertEquals(2, builtInto.size());
        assertEquals(2, engine.getTotalInstances());
        // Every render still draws, giving three draws, and the first two are the same buffer
        // object.
        assertEquals(3, VertexBuffer.drawn.size());
        assertSame(VertexBuffer.drawn.get(0), VertexBuffer.drawn.get(1));

        // Once remove returns true, the next renderTick evicts the BODY entry and closes its
        // buffer, which then reports true from m_231230_.
        gone[0] = true;
        engine.renderTick();
        assertEquals(1, engine.getTotalInstances());
        assertTrue(VertexBuffer.drawn.get(0).m_231230_());

        // levelReload closes the remaining EYES buffer, so drawing EYES again rebuilds and makes a
        // third build.
        engine.levelReload();
        assertEquals(0, engine.getTotalInstances());
        assertTrue(VertexBuffer.drawn.get(2).m_231230_());
        render("storm", EYES, () -> false, false, false);
        assertEquals(3, builtInto.size());
    }

    @Test
    void aTemporarilyDisabledDrawGoesToTheBufferSourceUncached() {
        render("storm", BODY, () -> false, true, false);
        render("storm", BODY, () -> false, true, false);
        // With tempDisabled, nothing is cached and nothing goes through VertexBuffer, and every
        // call builds again.
        assertEquals(0, engine.getTotalInstances());
        assertEquals(0, VertexBuffer.drawn.size());
        assertEquals(2, builtInto.size());
        // The quad was built straight into the game buffer source's consumer for BODY.
        assertSame(Minecraft.m_91087_().m_91269_().m_110104_().m_6299_(BODY), builtInto.get(0));
    }

    @Test
    void anAsyncBuildIsDrawnOnceItsUploadArrives() throws InterruptedException {
        render("storm", BODY, () -> false, false, true);
        // The loop keeps rendering synchronously until the uploaded buffer is drawn, giving up
        // after 500 waits of 10 ms, about 5 seconds.
        for (int wait = 0; VertexBuffer.drawn.isEmpty() && wait < 500; ++wait) {
            Thread.sleep(10);
            render("storm", BODY, () -> false, false, false);
        }
        // Despite the repeated renders there was only one build, so the pending async build held
        // the entry and the later calls did not rebuild.
        assertEquals(1, builtInto.size());
        assertEquals(1, engine.getTotalInstances());
        // The four quad vertices become two triangles, which is 6 indices.
        assertEquals(6, VertexBuffer.drawn.get(0).witherstormmod$getIndexCount());
    }

    @Test
    void aDrawScopeKeepsOneRenderTypeSetUpUntilItCloses() {
        int[] setups = {0}, clears = {0};
        // This anonymous render type counts its setup and clear callbacks.
        RenderType counted = new RenderType("counted", DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS, 256, false, false,
                () -> ++setups[0], () -> ++clears[0]) {};
        render("a", counted, () -> false, false, false);
        // Outside a scope, a single draw sets the type up and clears it once.
        assertEquals(1, clears[0]);

        engine.beginDrawScope();
        render("a", counted, () -> false, false, false);
        render("b", counted, () -> false, false, false);
        // Inside the scope, the draw for key a sets up once more, while b, which has the same
        // type, reuses that setup. Nothing is cleared until the scope closes.
        assertEquals(2, setups[0]);
        assertEquals(1, clears[0]);
        engine.endDrawScope();
        // endDrawScope clears the type that the scope kept set up.
        assertEquals(2, clears[0]);
    }
}
