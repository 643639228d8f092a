/*
 * Builds an instance's vertex data on an executor and uploads it to a GPU vertex buffer later, on
 * the thread that polls for it. buildBuffer submits a BuildJob that fills a BufferBuilder on a
 * pool thread and publishes it. checkBufferBuilderStatus takes a finished builder, uploads it into
 * a new VertexBuffer, swaps out the old buffer and frees the builder's native memory. Only the
 * newest job is kept: older ones are abandoned, so their output is freed instead of uploaded.
 * close stops further builds and abandons pending work.
 */
package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.Supplier;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;

import nonamecrackers2.witherstormmod.client.instancing.AsyncBufferedInstance;
import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;
import nonamecrackers2.witherstormmod.mixin.MixinBufferBuilder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.lwjgl.system.MemoryUtil;

public final class ManagedAsyncBufferedInstance extends AsyncBufferedInstance {
    private static final Logger LOGGER = LogManager.getLogger();
    /**
     * The newest submitted job, or null when none is pending or its result has already been taken.
     */
    private BuildJob job;
    private boolean closed;
    /**
     * True when the executor rejected the last submission, so the instance is still dirty and
     * waits for a retry.
     */
    private boolean buildDeferred;

    public ManagedAsyncBufferedInstance(final RenderType type, final BufferedInstance.Bufferable bufferer,
            final Supplier<Boolean> shouldRemove) {
        super(type, bufferer, shouldRemove);
    }

    public void buildBuffer(final PoseStack pose, final ExecutorService pool) {
        if (closed) {
            return;
        }
        // Abandon the old job before replacing it, so its builder is freed rather than leaked once
        // job points elsewhere.
        if (job != null) {
            job.abandon();
        }
        final BuildJob next = new BuildJob(pose, pool);
        job = next;
        // Cleared before submission; a rejection below restores it.
        this.dirty = false;
        buildDeferred = false;
        try {
            pool.execute(next);
        } catch (final RejectedExecutionException pressure) {
            next.abandon();
            job = null;
            this.dirty = true;
            buildDeferred = true;
        } catch (final RuntimeException error) {
            next.fail(error);
        }
    }

    public boolean isBuildDeferred() {
        return buildDeferred;
    }

    // The last uploaded buffer, for BufferedDrawEngine to draw; null until the first upload.
    VertexBuffer buffer() {
        return this.buffer;
    }

    @Override
    public void checkBufferBuilderStatus() {
        // The upload below makes GL calls, so this method belongs on the render thread; the
        // building happens elsewhere.
        final BuildJob current = job;
        if (current == null || !current.done()) {
            return;
        }
        // Cleared before take, so a failed or abandoned job is consumed exactly once.
        job = null;
        final BufferBuilder builder = current.take();
        if (builder == null) {
            return;
        }
        VertexBuffer replacement = null;
        try {
            replacement = new VertexBuffer(VertexBuffer.Usage.STATIC);
            final BufferBuilder.RenderedBuffer rendered = builder.m_231175_();
            replacement.m_85921_();
            replacement.m_231221_(rendered);
            if (this.buffer != null) {
                this.buffer.close();
            }
            this.buffer = replacement;
            // Nulling replacement records that this.buffer now owns it, so the finally block
            // closes it only when the upload failed part-way.
            replacement = null;
        } finally {
            VertexBuffer.m_85931_();
            if (replacement != null) {
                replacement.close();
            }
            // The builder is never reused, so its native memory is freed in every outcome.
            release(builder);
        }
    }

    @Override
    public void close() {
        // closed makes later buildBuffer calls return at once.
        closed = true;
        buildDeferred = false;
        if (job != null) {
            job.abandon();
            job = null;
        }
        super.close();
        // Drops the reference, so buffer() returns null after closing.
        this.buffer = null;
    }

    /**
     * Frees the builder's off-heap ByteBuffer through the mixin accessor and nulls the field, so
     * releasing the same builder again does nothing.
     */
    private static void release(final BufferBuilder builder) {
        final MixinBufferBuilder access = (MixinBufferBuilder) builder;
        final ByteBuffer bytes = access.witherstormmod$getBuffer();
        if (bytes != null) {
            MemoryUtil.memFree(bytes);
            access.witherstormmod$setBuffer(null);
        }
    }

    /**
     * One build attempt. run executes on a pool thread while abandon, done and take are called
     * from the owning thread, so the flags and ready are read and written under the job's own
     * monitor.
     */
    private final class BuildJob implements Runnable {
        private final PoseStack stack;
        private final ExecutorService pool;
        private BufferBuilder ready;
        private boolean done;
        private boolean abandoned;

        BuildJob(final PoseStack stack, final ExecutorService pool) {
            this.stack = stack;
            this.pool = pool;
        }

        @Override
        public void run() {
            // A job abandoned before it started does no work and never becomes done.
            if (abandoned()) {
                return;
            }
            // 512 is only the starting capacity; the builder grows as vertices are added.
            final BufferBuilder builder = new BufferBuilder(512);
            try {
                final RenderType type = ManagedAsyncBufferedInstance.this.getRenderType();
                builder.m_166779_(type.m_173186_(), type.m_110508_());
                ManagedAsyncBufferedInstance.this.bufferInto(stack, builder, BufferedDrawEngine.FULL_BRIGHT,
                        OverlayTexture.f_118083_, 1F, 1F, 1F, 1F);
            } catch (final Throwable error) {
                release(builder);
                fail(error);
                return;
            }
            publish(builder);
        }

        synchronized boolean abandoned() {
            return abandoned;
        }

        synchronized boolean done() {
            return done;
        }

        /**
         * If abandon already ran, nobody will take the builder, so it is freed here; otherwise it
         * waits in ready for take.
         */
        synchronized void publish(final BufferBuilder builder) {
            done = true;
            if (abandoned) {
                release(builder);
            } else {
                ready = builder;
            }
        }

        synchronized void fail(final Throwable error) {
            done = true;
            // Failures of abandoned jobs are not logged.
            if (!abandoned) {
                LOGGER.error("Failed to build CWSM buffer asynchronously", error);
            }
        }

        synchronized BufferBuilder take() {
            final BufferBuilder result = ready;
            ready = null;
            return result;
        }

        /**
         * Setting abandoned and freeing an untaken builder both happen under the lock, so this
         * cannot interleave with publish. A job that is already running finishes, and publish then
         * frees its output.
         */
        void abandon() {
            synchronized (this) {
                abandoned = true;
                if (ready != null) {
                    release(ready);
                    ready = null;
                }
            }
            // A job still queued in a ThreadPoolExecutor is removed, so it never runs.
            if (pool instanceof final ThreadPoolExecutor executor) {
                executor.remove(this);
            }
        }
    }
}
