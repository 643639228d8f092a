package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;
import nonamecrackers2.witherstormmod.client.instancing.RenderBufferer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

/**
 * Replaces the host's RenderBufferer: one cached vertex buffer per render object and render type,
 * built once at full brightness in white and drawn under the caller's pose and colour.
 */
public final class BufferedDrawEngine {
    static final int FULL_BRIGHT = 0x00F000F0;
    private static boolean drawingCached;

    private final Minecraft mc;
    private final Map<Key, Entry> entries = new HashMap<>();
    /**
     * Sync builds share one builder; each build is uploaded before the next begins.
     */
    private final BufferBuilder builder = new BufferBuilder(256);
    private final Matrix4f modelView = new Matrix4f();
    private ThreadPoolExecutor pool;
    private boolean noFog, tempDisabled, useAsyncBuilder, flipFaces, cullFaces;
    private int scopeDepth;
    /**
     * The render type whose state is still set up from the last draw inside a scope.
     */
    private RenderType openType;
    private long reloadGeneration = -1;

    public BufferedDrawEngine(Minecraft mc) {
        this.mc = mc;
    }

    public static BufferedDrawEngine get() {
        return ((BufferedDrawAccess) RenderBufferer.getInstance()).cwsm$getEngine();
    }

    /**
     * Cached buffers bypass a shader pack's pipeline, so they are used only while no pack may be
     * active.
     */
    public static boolean shouldUse() {
        return !ShaderCompatibility.active();
    }

    public static boolean drawingCachedBuffer() {
        return drawingCached;
    }

    public boolean shaderPacksActive() {
        return ShaderCompatibility.active();
    }

    public void flags(boolean noFog, boolean tempDisabled, boolean useAsyncBuilder, boolean flipFaces, boolean cullFaces) {
        this.noFog = noFog;
        this.tempDisabled = tempDisabled;
        this.useAsyncBuilder = useAsyncBuilder;
        this.flipFaces = flipFaces;
        this.cullFaces = cullFaces;
    }

    public void render(Object renderObject, RenderType type, Supplier<Boolean> remove, BufferedInstance.Bufferable draw,
                       PoseStack pose, int light, int overlay, float r, float g, float b, float a, boolean independentFaces) {
        // Without caching, or under a shader pack, the draw goes through the client's buffer source.
        if (tempDisabled || !shouldUse()) {
            draw.bufferInto(pose, mc.m_91269_().m_110104_().m_6299_(type), light, overlay, r, g, b, a);
            return;
        }
        Entry entry = entries.computeIfAbsent(new Key(renderObject, type), key -> new Entry(remove));
        VertexBuffer buffer;
        if (entry.async == null && entry.buffer == null && useAsyncBuilder) {
            entry.async = new ManagedAsyncBufferedInstance(type, draw, remove);
            entry.async.buildBuffer(new PoseStack(), pool());
        }
        if (entry.async != null) {
            entry.async.checkBufferBuilderStatus();
            // A build refused by a full queue is submitted again on a later call.
            if (entry.async.isBuildDeferred())
                entry.async.buildBuffer(new PoseStack(), pool());
            buffer = entry.async.buffer();
            if (buffer == null)
                return;
        } else {
            if (entry.buffer == null)
                entry.buffer = build(type, draw);
            buffer = entry.buffer;
        }
        // Cluster draws run inside ClusterIndexBufferMixin's scope and get their own indices there.
        if (ClusterIndexBuffers.active() && ClusterIndexBuffers.needsIsolation(buffer))
            ClusterIndexBuffers.isolate(buffer);
        if (!ClusterBatcher.INSTANCE.append(buffer, type, pose, light, overlay, r, g, b, a, noFog, cullFaces, flipFaces))
            drawPreparedBuffer(buffer, type, pose, light, overlay, r, g, b, a, noFog, cullFaces, flipFaces);
    }

    private VertexBuffer build(RenderType type, BufferedInstance.Bufferable draw) {
        BufferBuilder.RenderedBuffer rendered;
        builder.m_166779_(type.m_173186_(), type.m_110508_());
        try {
            draw.bufferInto(new PoseStack(), builder, FULL_BRIGHT, OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
        } finally {
            // Ended even on failure, so the shared builder can begin again.
            rendered = builder.m_231175_();
        }
        VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
        buffer.m_85921_();
        try {
            buffer.m_231221_(rendered);
        } finally {
            VertexBuffer.m_85931_();
        }
        return buffer;
    }

    private ThreadPoolExecutor pool() {
        if (pool == null) {
            pool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(64), task -> {
                Thread thread = new Thread(task, "CWSM buffer builder");
                thread.setDaemon(true);
                return thread;
            });
        }
        return pool;
    }

    /**
     * Draws a prepared buffer under the pose. Inside a draw scope the render type's state stays
     * set up for the next draw of the same type until finishDrawState.
     */
    public void drawPreparedBuffer(VertexBuffer buffer, RenderType type, PoseStack pose, int light, int overlay,
                                   float r, float g, float b, float a, boolean noFog, boolean cull, boolean flip) {
        if (openType != type) {
            finishDrawState();
            type.m_110185_();
            openType = type;
        }
        float[] color = RenderSystem.getShaderColor().clone();
        float fogStart = RenderSystem.getShaderFogStart();
        RenderSystem.setShaderColor(r, g, b, a);
        if (noFog)
            RenderSystem.setShaderFogStart(Float.MAX_VALUE);
        if (!cull)
            RenderSystem.disableCull();
        if (flip)
            GL11.glFrontFace(GL11.GL_CW);
        modelView.set(RenderSystem.getModelViewMatrix()).mul(pose.m_85850_().m_252922_());
        buffer.m_85921_();
        drawingCached = true;
        try {
            buffer.m_253207_(modelView, RenderSystem.getProjectionMatrix(), RenderSystem.getShader());
        } finally {
            drawingCached = false;
            VertexBuffer.m_85931_();
            if (flip)
                GL11.glFrontFace(GL11.GL_CCW);
            if (!cull)
                RenderSystem.enableCull();
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.setShaderColor(color[0], color[1], color[2], color[3]);
            if (scopeDepth == 0)
                finishDrawState();
        }
    }

    public void finishDrawState() {
        if (openType != null) {
            RenderType type = openType;
            openType = null;
            type.m_110188_();
        }
    }

    public void beginDrawScope() {
        ++scopeDepth;
    }

    public void endDrawScope() {
        if (--scopeDepth == 0)
            finishDrawState();
    }

    /**
     * Once a frame: a shader pack reload drops every cached buffer once, then buffers whose remove
     * supplier says so are dropped.
     */
    public void renderTick() {
        long generation = ShaderReloadCompatibility.poll();
        // The first frame only records the generation.
        if (reloadGeneration >= 0 && generation != reloadGeneration) {
            clear();
            MassMesh.invalidate();
            MassUnderglow.invalidate();
            MassEmissionCulling.invalidate();
        }
        reloadGeneration = generation;
        entries.values().removeIf(entry -> {
            if (!entry.remove.get())
                return false;
            entry.close();
            return true;
        });
    }

    public void levelReload() {
        clear();
    }

    public void shutdown() {
        clear();
        if (pool != null) {
            pool.shutdownNow();
            pool = null;
        }
    }

    public int getTotalInstances() {
        return entries.size();
    }

    private void clear() {
        entries.values().forEach(Entry::close);
        entries.clear();
    }

    private record Key(Object renderObject, RenderType type) {}

    private static final class Entry {
        final Supplier<Boolean> remove;
        VertexBuffer buffer;
        ManagedAsyncBufferedInstance async;

        Entry(Supplier<Boolean> remove) {
            this.remove = remove;
        }

        void close() {
            if (async != null)
                async.close();
            else if (buffer != null)
                buffer.close();
        }
    }
}
