/*
 * Queues consecutive draws of one cluster mesh that share the same draw state, storing up to 128
 * model matrices, and replays them as a single instanced draw. entityBegin decides whether an
 * entity's draws may be queued. append then either stores the pose matrix or returns false so the
 * caller draws normally. barrier flushes the queue, either as a plain draw of the mesh or through
 * a BorrowedMesh that reuses the mesh's buffers and reads one matrix per instance from a shared
 * instance buffer. The projection, vertex sorting and fog captured at the first queued draw are
 * reapplied for the flush and restored afterwards. beforeMutation, sourceBoundary and
 * bindingBarrier flush pending draws before the mesh, the buffer source or the GL bindings change.
 */
package com.rensaren.cwsmoptimizations.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;
import com.rensaren.cwsmoptimizations.OptimizationMixinPlugin;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.mixin.VertexBufferAccessor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.IdentityHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

import nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity;
import nonamecrackers2.witherstormmod.client.renderer.entity.BlockClusterRenderer;

import org.joml.Matrix4f;
import org.lwjgl.opengl.ARBInstancedArrays;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;
import org.lwjgl.opengl.GLCapabilities;
import org.lwjgl.system.MemoryUtil;

public final class ClusterBatcher implements AutoCloseable {
	public static final ClusterBatcher INSTANCE = new ClusterBatcher();

	/**
	 * Maximum matrices per batch; the native matrix buffer holds CAPACITY * 16 = 2048 floats, and
	 * a full batch forces a flush in append.
	 */
	private static final int CAPACITY = 128;
	/**
	 * When this many borrowed views exist, barrier closes them all before adding a new one.
	 */
	private static final int MAX_VIEWS = 128;
	/**
	 * Indexed by the value layer returns; also used to build shader resource paths and render type
	 * names.
	 */
	private static final String[] KINDS = {"solid", "cutout", "cutout_mipped"};

	/**
	 * One cached instanced view per source mesh, keyed by identity; entries are closed when their
	 * source fails the m_231230_ check, when the source is mutated, or when shaders change.
	 */
	private final IdentityHashMap<VertexBuffer, BorrowedMesh> views = new IdentityHashMap<>();
	/**
	 * Meshes whose last flush held exactly one draw; barrier clears the set once it reaches 1024
	 * entries.
	 */
	private final IdentityHashMap<VertexBuffer, Boolean> singletons = new IdentityHashMap<>();
	/**
	 * State of the most recent append call, whether or not it was queued, used to spot
	 * back-to-back identical draws.
	 */
	private VertexBuffer previousMesh;
	private RenderType previousType;
	private int previousLight;
	private int previousOverlay;
	private int previousFlags;
	private float previousR, previousG, previousB, previousA;
	private FloatBuffer matrices;
	private int instanceVbo;
	/**
	 * -1 never matches ClientShaders.generation, so the first supported call always probes the
	 * shaders.
	 */
	private int generation = -1;
	private final boolean[] supported = new boolean[3];
	/**
	 * Per kind, the attribute locations of Instance0 to Instance3, handed to each BorrowedMesh.
	 */
	private final int[][] locations = new int[3][4];

	/**
	 * accepting is set only by entityBegin; flushing is true during barrier so re-entrant calls
	 * are ignored.
	 */
	private boolean accepting, flushing, referenceRendering;
	private VertexBuffer pending;
	private RenderType type;
	private int kind, count, light, overlay;
	private float r, g, b, a;
	private boolean noFog, cull, flip;
	private final PoseStack single = new PoseStack();
	private final PoseStack identity = new PoseStack();
	private final Matrix4f projection = new Matrix4f();
	private final Matrix4f restoredProjection = new Matrix4f();
	private VertexSorting sorting;
	private float fogStart, fogEnd;
	private final float[] fogColor = new float[4];
	private final float[] restoredFogColor = new float[4];

	/**
	 * Running totals of candidate calls, queued matrices, instanced draws, draws saved, single
	 * draws and flushes.
	 */
	private long candidates, queued, instancedDraws, savedDraws, singleDraws, barriers;

	private ClusterBatcher() {}

	public int pendingCount() { return count; }

	public void entityBegin(Entity entity, MultiBufferSource source) {
		// A non-cluster entity, reference rendering or a disabled feature flushes any pending
		// batch and stops queuing.
		if (entity.getClass() != ClientBlockClusterEntity.class || referenceRendering || !FeatureConfig.GPU_BATCHING.get()) {
			sourceBoundary();
			accepting = false;
			return;
		}
		Minecraft mc = Minecraft.m_91087_();
		// The entity must not arrive while another is already accepting, and shader packs must be
		// off. The source must be exactly the vanilla BufferSource, or the named batchable source
		// when IF_CLUSTER_BATCHING is on. The renderer must be exactly BlockClusterRenderer, and
		// the remaining entity and dispatcher checks must pass.
		boolean eligible = !accepting
				&& !referenceRendering
				&& !OptimizationMixinPlugin.witherzilla
				&& FeatureConfig.GPU_BATCHING.get()
				&& !BufferedDrawEngine.get().shaderPacksActive()
				&& entity.getClass() == ClientBlockClusterEntity.class
				&& (source.getClass() == MultiBufferSource.BufferSource.class
						|| (FeatureConfig.IF_CLUSTER_BATCHING.get()
								&& source instanceof ClusterBatchSourceBoundary
								&& source.getClass().getName().equals("net.raphimc.immediatelyfast.feature.core.BatchableBufferSource")))
				&& mc.m_91290_().m_114382_(entity).getClass() == BlockClusterRenderer.class
				&& !entity.m_8077_()
				&& !entity.m_6051_()
				&& !mc.m_91314_(entity)
				&& !mc.m_91290_().m_114377_();
		// Only clusters with an empty tilesToRender and exactly one toRender layer that layer maps
		// to 0 to 2 can batch.
		if (eligible) {
			ClientBlockClusterEntity cluster = (ClientBlockClusterEntity) entity;
			eligible = cluster.tilesToRender().isEmpty()
					&& cluster.toRender().size() == 1
					&& layer(cluster.toRender().keySet().iterator().next()) >= 0;
		}
		// An ineligible entity flushes first so the queued draws are emitted before its own.
		if (!eligible) sourceBoundary();
		accepting = eligible;
	}

	public void entityEnd() {
		accepting = false;
	}

	/**
	 * Returns 0, 1 or 2 for the three batchable render types in KINDS order, and -1 for any other
	 * type.
	 */
	private static int layer(RenderType type) {
		return type == RenderType.m_110451_() ? 0 : type == RenderType.m_110463_() ? 1
				: type == RenderType.m_110457_() ? 2 : -1;
	}

	/**
	 * Returns true when the pose matrix was queued, in which case the caller must skip its own
	 * draw; false means the caller draws normally. A mesh that still uses shared sequential
	 * indices is refused; ClusterIndexBuffers.isolate removes them.
	 */
	public boolean append(VertexBuffer mesh, RenderType type, PoseStack pose, int light, int overlay,
			float r, float g, float b, float a, boolean noFog, boolean cull, boolean flip) {
		if (!accepting || flushing) return false;
		++candidates;
		int kind = layer(type);
		if (kind < 0 || !pose.m_85850_().m_252922_().isFinite() || mesh.m_231230_()
				|| !FeatureConfig.GPU_BATCHING.get()
				|| BufferedDrawEngine.get().shaderPacksActive()
				|| !mesh.m_166892_().equals(DefaultVertexFormat.f_85811_)) return false;
		VertexBufferAccessor access = (VertexBufferAccessor) mesh;
		if (access.cwsm$getSequentialIndices() != null
				|| access.witherstormmod$getMode() != VertexFormat.Mode.QUADS
				|| access.witherstormmod$getIndexCount() <= 0
				|| !supported(kind)) return false;
		// Any change of mesh, draw state, projection or fog ends the current batch
		if (count > 0 && (pending != mesh || this.type != type || this.light != light || this.overlay != overlay
				|| Float.floatToRawIntBits(this.r) != Float.floatToRawIntBits(r)
				|| Float.floatToRawIntBits(this.g) != Float.floatToRawIntBits(g)
				|| Float.floatToRawIntBits(this.b) != Float.floatToRawIntBits(b)
				|| Float.floatToRawIntBits(this.a) != Float.floatToRawIntBits(a)
				|| this.noFog != noFog || this.cull != cull || this.flip != flip
				|| count == CAPACITY
				|| !projection.equals(RenderSystem.getProjectionMatrix())
				|| sorting != RenderSystem.getVertexSorting()
				|| fogStart != RenderSystem.getShaderFogStart()
				|| fogEnd != RenderSystem.getShaderFogEnd()
				|| !Arrays.equals(fogColor, RenderSystem.getShaderFogColor()))) {
			// Colors compare by raw bits, so a NaN channel still matches itself; barrier resets
			// count to 0, so this call starts a fresh batch below.
			barrier();
		}
		// Packs the three flags, e.g. cull plus flip gives 2 | 4 = 6.
		int flags = (noFog ? 1 : 0) | (cull ? 2 : 0) | (flip ? 4 : 0);
		boolean adjacent = previousMesh == mesh && previousType == type
				&& previousLight == light && previousOverlay == overlay
				&& previousFlags == flags && previousR == r && previousG == g
				&& previousB == b && previousA == a;
		// Updated before the singleton check, so a draw refused there still makes an identical
		// next draw adjacent.
		previousMesh = mesh;
		previousType = type;
		previousLight = light;
		previousOverlay = overlay;
		previousFlags = flags;
		previousR = r;
		previousG = g;
		previousB = b;
		previousA = a;
		// Meshes that last flushed alone are only batched again when drawn back to back
		if (count == 0 && singletons.containsKey(mesh)) {
			if (!adjacent) return false;
			singletons.remove(mesh);
		}
		// The first queued draw snapshots all state; single keeps its pose for the one-draw flush
		// path.
		if (count == 0) {
			pending = mesh;
			this.type = type;
			this.kind = kind;
			this.light = light;
			this.overlay = overlay;
			this.r = r;
			this.g = g;
			this.b = b;
			this.a = a;
			this.noFog = noFog;
			this.cull = cull;
			this.flip = flip;
			projection.set(RenderSystem.getProjectionMatrix());
			single.m_85850_().m_252922_().set(pose.m_85850_().m_252922_());
			sorting = RenderSystem.getVertexSorting();
			fogStart = RenderSystem.getShaderFogStart();
			fogEnd = RenderSystem.getShaderFogEnd();
			System.arraycopy(RenderSystem.getShaderFogColor(), 0, fogColor, 0, 4);
			if (matrices == null) matrices = MemoryUtil.memAllocFloat(CAPACITY * 16);
			matrices.clear();
		}
		// Writes the matrix at absolute float offset count * 16 and then advances the position,
		// e.g. the third matrix fills floats 32 to 47 and leaves position 48 for the later flip.
		pose.m_85850_().m_252922_().get(count * 16, matrices);
		matrices.position(++count * 16);
		++queued;
		return true;
	}

	/**
	 * Reprobes whenever the shader generation changes, and refuses to do so with draws queued
	 * because their views and attribute locations would be replaced.
	 */
	private boolean supported(int kind) {
		if (generation != ClientShaders.generation()) {
			if (count > 0) throw new IllegalStateException("Cluster shader changed with pending draws");
			clearViews();
			generation = ClientShaders.generation();
			GLCapabilities caps = GL.getCapabilities();
			// Needs GL 3.1 instanced drawing, a divisor from GL 3.3 or ARB_instanced_arrays, and
			// at least 9 vertex attributes.
			boolean hardware = caps.OpenGL31 && (caps.OpenGL33 || caps.GL_ARB_instanced_arrays)
					&& GL11.glGetInteger(GL20.GL_MAX_VERTEX_ATTRIBS) >= 9;
			for (int k = 0; k < 3; ++k) {
				ShaderInstance shader = ClientShaders.getClusterShader(k);
				supported[k] = hardware && shader != null && resources(KINDS[k]);
				if (shader == null) continue;
				int program = shader.m_108943_();
				// Instance matrix columns must sit after the block vertex attributes
				for (int i = 0; i < 4; ++i) {
					int at = GL20.glGetAttribLocation(program, "Instance" + i);
					locations[k][i] = at;
					supported[k] &= at >= 4;
				}
				// The block attributes must sit at locations 0 to 3 in this order, and no instance
				// column may share the Normal location.
				String[] names = {"Position", "Color", "UV0", "UV2"};
				for (int i = 0; i < names.length; ++i)
					supported[k] &= GL20.glGetAttribLocation(program, names[i]) == i;
				int normal = GL20.glGetAttribLocation(program, "Normal");
				for (int at : locations[k]) supported[k] &= at != normal;
			}
		}
		return supported[kind];
	}

	/**
	 * A kind is usable only when every listed vanilla shader file exists and reports the source
	 * "vanilla". The mod's instanced vsh and json, as loaded, must also match byte for byte the
	 * copies bundled in the jar. A missing or unreadable file gives false.
	 */
	private static boolean resources(String kind) {
		ResourceManager manager = Minecraft.m_91087_().m_91098_();
		for (String file : new String[] {"core/rendertype_" + kind + ".vsh",
				"core/rendertype_" + kind + ".fsh", "core/rendertype_" + kind + ".json",
				"include/light.glsl", "include/fog.glsl"}) {
			if (!manager.m_213713_(new ResourceLocation("minecraft",
					"shaders/" + file)).map(resource -> resource.m_215506_().equals("vanilla")).orElse(false))
				return false;
		}
		for (String ext : new String[] {"vsh", "json"}) {
			String path = "shaders/core/cluster_" + kind + "_instanced." + ext;
			try (InputStream original = ClusterBatcher.class.getResourceAsStream(
							"/assets/cwsmoptimizations/" + path);
					InputStream active = manager.m_215593_(
							new ResourceLocation("cwsmoptimizations", path)).m_215507_()) {
				if (original == null || !Arrays.equals(original.readAllBytes(), active.readAllBytes()))
					return false;
			} catch (IOException unavailable) {
				return false;
			}
		}
		return true;
	}

	/**
	 * A flush of one draw records the mesh in singletons; a larger flush removes it.
	 */
	public void barrier() {
		if (flushing || count == 0) return;
		if (count == 1) {
			if (singletons.size() >= 1024) singletons.clear();
			singletons.put(pending, Boolean.TRUE);
		} else {
			singletons.remove(pending);
		}
		++barriers;
		// While set, append, barrier, beforeMutation and bindingBarrier return at once, so calls
		// made during the draw cannot touch the queue.
		flushing = true;
		// Fast path: one draw under unchanged projection and fog needs no state swap.
		if (count == 1 && projection.equals(RenderSystem.getProjectionMatrix())
				&& sorting == RenderSystem.getVertexSorting()
				&& fogStart == RenderSystem.getShaderFogStart()
				&& fogEnd == RenderSystem.getShaderFogEnd()
				&& Arrays.equals(fogColor, RenderSystem.getShaderFogColor())) {
			try {
				if (pending.m_231230_()) throw new IllegalStateException("Closed cluster mesh retained by batch");
				drawSingle();
			} finally {
				count = 0;
				pending = null;
				matrices.clear();
				flushing = false;
			}
			return;
		}
		// Saves the current projection, sorting and fog, then applies the values captured at the
		// first queued draw; the finally block puts the saved values back.
		restoredProjection.set(RenderSystem.getProjectionMatrix());
		VertexSorting restoredSorting = RenderSystem.getVertexSorting();
		float restoredFogStart = RenderSystem.getShaderFogStart();
		float restoredFogEnd = RenderSystem.getShaderFogEnd();
		System.arraycopy(RenderSystem.getShaderFogColor(), 0, restoredFogColor, 0, 4);
		RenderSystem.setProjectionMatrix(projection, sorting);
		RenderSystem.setShaderFogStart(fogStart);
		RenderSystem.setShaderFogEnd(fogEnd);
		RenderSystem.setShaderFogColor(fogColor[0], fogColor[1], fogColor[2], fogColor[3]);
		try {
			if (pending.m_231230_()) throw new IllegalStateException("Closed cluster mesh retained by batch");
			if (count == 1) {
				drawSingle();
				return;
			}
			// Views whose source fails the m_231230_ check are closed and dropped before lookup.
			views.entrySet().removeIf(e -> {
				if (e.getKey().m_231230_()) {
					e.getValue().close();
					return true;
				}
				return false;
			});
			BorrowedMesh view = views.get(pending);
			if (view == null) {
				if (views.size() >= MAX_VIEWS) clearViews();
				if (instanceVbo == 0) instanceVbo = GL15.glGenBuffers();
				view = new BorrowedMesh(pending, locations[kind], instanceVbo);
				views.put(pending, view);
			}
			// The caller's array buffer binding is restored after the upload.
			int previous = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
			// Sets the limit to count * 16 floats, so only the queued matrices are uploaded.
			matrices.flip();
			try {
				GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, instanceVbo);
				GL15.glBufferData(GL15.GL_ARRAY_BUFFER, matrices, GL15.GL_STREAM_DRAW);
			} finally {
				GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, previous);
			}
			view.instanceCount = count;
			// The identity pose is used because each instance matrix already holds the full model
			// transform.
			BufferedDrawEngine.get().drawPreparedBuffer(view, batchType(kind), identity, light, overlay,
					r, g, b, a, noFog, cull, flip);
			++instancedDraws;
			// E.g. five queued draws give one instanced draw and four saved.
			savedDraws += count - 1;
		} finally {
			count = 0;
			pending = null;
			if (matrices != null) matrices.clear();
			flushing = false;
			RenderSystem.setProjectionMatrix(restoredProjection, restoredSorting);
			RenderSystem.setShaderFogStart(restoredFogStart);
			RenderSystem.setShaderFogEnd(restoredFogEnd);
			RenderSystem.setShaderFogColor(restoredFogColor[0], restoredFogColor[1],
					restoredFogColor[2], restoredFogColor[3]);
		}
	}

	/**
	 * Draws the original mesh with the pose captured when the batch started.
	 */
	private void drawSingle() {
		BufferedDrawEngine.get().drawPreparedBuffer(pending, type, single, light, overlay, r, g, b, a,
				noFog, cull, flip);
		++singleDraws;
	}

	private static final RenderType[] TYPES = new RenderType[3];

	/**
	 * Creates one BatchType per kind on first use and reuses it afterwards.
	 */
	private static RenderType batchType(int kind) {
		if (TYPES[kind] == null) TYPES[kind] = new BatchType(kind);
		return TYPES[kind];
	}

	/**
	 * Render type whose setup runs the native type's setup and then installs the cluster instanced
	 * shader; its clear step is the native type's clear.
	 */
	private static final class BatchType extends RenderType {
		BatchType(int kind) {
			super("cwsm_cluster_batch_" + KINDS[kind], DefaultVertexFormat.f_85811_,
					VertexFormat.Mode.QUADS, 256, false, false, () -> {
						// Runs before setShader, so the cluster shader replaces any shader the
						// native setup chose.
						nativeType(kind).m_110185_();
						RenderSystem.setShader(() -> ClientShaders.getClusterShader(kind));
					}, () -> nativeType(kind).m_110188_());
		}

		private static RenderType nativeType(int kind) {
			return kind == 0 ? RenderType.m_110451_() : kind == 1 ? RenderType.m_110463_()
					: RenderType.m_110457_();
		}
	}

	// Vertex array sharing another mesh's buffers, with per-instance matrices attached
	private static final class BorrowedMesh extends VertexBuffer {
		/**
		 * Set by barrier just before each draw.
		 */
		int instanceCount;

		/**
		 * Deletes the buffers its superclass created and adopts the source's buffer ids, format,
		 * mode and index data. Its own vertex array then binds the source's vertex and index
		 * buffers plus four instance columns.
		 */
		BorrowedMesh(VertexBuffer source, int[] at, int instanceVbo) {
			super(Usage.STATIC);
			VertexBufferAccessor own = (VertexBufferAccessor) (Object) this;
			VertexBufferAccessor from = (VertexBufferAccessor) source;
			GL15.glDeleteBuffers(own.cwsm$getVertexBufferId());
			GL15.glDeleteBuffers(own.cwsm$getIndexBufferId());
			own.cwsm$setVertexBufferId(from.cwsm$getVertexBufferId());
			own.cwsm$setIndexBufferId(from.cwsm$getIndexBufferId());
			own.cwsm$setFormat(from.cwsm$getFormat());
			own.cwsm$setMode(from.witherstormmod$getMode());
			own.cwsm$setIndexCount(from.witherstormmod$getIndexCount());
			own.cwsm$setIndexType(from.witherstormmod$getIndexType());
			// Sequential indices are cleared so the draw uses the adopted index buffer.
			own.cwsm$setSequentialIndices(null);
			int previous = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
			m_85921_();
			try {
				GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, own.cwsm$getVertexBufferId());
				m_166892_().m_166912_();
				GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, own.cwsm$getIndexBufferId());
				// Each attribute pointer records the buffer bound at call time, so the columns
				// read instanceVbo, whose contents barrier replaces on each flush.
				GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, instanceVbo);
				for (int i = 0; i < 4; ++i) {
					GL20.glEnableVertexAttribArray(at[i]);
					// Each column is a vec4 at byte offset 0, 16, 32 or 48 within a 64-byte
					// matrix; divisor 1 advances one matrix per instance.
					GL20.glVertexAttribPointer(at[i], 4, GL11.GL_FLOAT, false, 64, i * 16L);
					if (GL.getCapabilities().OpenGL33) GL33.glVertexAttribDivisor(at[i], 1);
					else ARBInstancedArrays.glVertexAttribDivisorARB(at[i], 1);
				}
			} finally {
				GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, previous);
				VertexBuffer.m_85931_();
			}
		}

		@Override
		public void m_166882_() {
			VertexBufferAccessor access = (VertexBufferAccessor) (Object) this;
			GL31.glDrawElementsInstanced(access.witherstormmod$getMode().f_166946_,
					access.witherstormmod$getIndexCount(), access.witherstormmod$getIndexType().f_166923_,
					0L, instanceCount);
		}

		// Only the vertex array is owned; the buffers belong to the source mesh
		@Override
		public void close() {
			VertexBufferAccessor own = (VertexBufferAccessor) (Object) this;
			if (!m_231230_()) {
				GL30.glDeleteVertexArrays(own.cwsm$getArrayObjectId());
				own.cwsm$setArrayObjectId(-1);
			}
		}
	}

	/**
	 * Flushes before a buffer changes, and drops its singleton entry and view because the view
	 * copied the old ids and format.
	 */
	public void beforeMutation(VertexBuffer buffer) {
		if (flushing) return;
		previousMesh = null;
		bindingBarrier();
		singletons.remove(buffer);
		BorrowedMesh view = views.remove(buffer);
		if (view != null) view.close();
	}

	/**
	 * Called where the buffer source changes; clearing previousMesh keeps the next draw from
	 * counting as adjacent.
	 */
	public void sourceBoundary() {
		previousMesh = null;
		barrier();
	}

	/**
	 * Saves the vertex array, both buffer bindings and the shader, flushes, then restores them so
	 * the caller's GL state is as it left it.
	 */
	public void bindingBarrier() {
		// Adjacency is reset only outside an accepting entity.
		if (!accepting && !flushing) previousMesh = null;
		if (flushing || count == 0) return;
		int vao = GL11.glGetInteger(GL30.GL_VERTEX_ARRAY_BINDING);
		int array = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING);
		int elements = GL11.glGetInteger(GL15.GL_ELEMENT_ARRAY_BUFFER_BINDING);
		ShaderInstance shader = RenderSystem.getShader();
		try {
			barrier();
		} finally {
			GL30.glBindVertexArray(vao);
			GL15.glBindBuffer(GL15.GL_ELEMENT_ARRAY_BUFFER, elements);
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, array);
			RenderSystem.setShader(() -> shader);
		}
	}

	private void clearViews() {
		for (BorrowedMesh view : views.values()) view.close();
		views.clear();
	}

	/**
	 * Drops all queued and cached state and frees the GL instance buffer and native matrix memory;
	 * generation -1 makes the next supported call probe again.
	 */
	@Override
	public void close() {
		count = 0;
		pending = null;
		accepting = false;
		previousMesh = null;
		previousType = null;
		singletons.clear();
		clearViews();
		generation = -1;
		if (instanceVbo != 0) {
			GL15.glDeleteBuffers(instanceVbo);
			instanceVbo = 0;
		}
		if (matrices != null) {
			MemoryUtil.memFree(matrices);
			matrices = null;
		}
	}

}
