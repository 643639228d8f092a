/*
 * Batches debris cubes into instanced GPU draws. begin decides for each frame whether instancing
 * can run. append turns the visible pieces of each cluster into 20-float instance records in one
 * off-heap buffer. flush uploads that buffer to one shared instance VBO and draws a baked cube
 * mesh once per batch. Culling tests each whole group first and then each piece, against planes
 * taken from projection times model-view. Calls go begin, then append and flush, then end; close
 * frees the GL objects and onShaderReload forces a fresh resource check.
 */
package com.rensaren.cwsmoptimizations.client;

import static java.lang.Math.abs;
import static java.lang.Math.max;
import static java.lang.Math.min;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.mixin.VertexBufferAccessor;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.witherstormmod.common.util.DebrisCluster;

import org.joml.Matrix4f;
import org.lwjgl.opengl.ARBInstancedArrays;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;
import org.lwjgl.system.MemoryUtil;

/** GPU-instanced batch for debris under vanilla shaders, falling back when instancing is unavailable. */
public final class DebrisInstancer implements AutoCloseable {
	/**
	 * One instance spans 80 bytes: sixteen matrix floats followed by x, y, z and size, so
	 * attribute i begins at byte 16 * i.
	 */
	private static final int FLOATS = 20; // four vec4 rows and piece metadata
	/**
	 * This is the number of instances per upload, so the buffer holds 1500 * 20 = 30000 floats; a
	 * glow group larger than this is never instanced.
	 */
	private static final int CAPACITY = 1500;
	/**
	 * The order here fixes each attribute's byte offset in configure and its lookup order in
	 * begin.
	 */
	private static final String[] ATTRIBUTES = {"Instance0", "Instance1", "Instance2", "Instance3", "InstancePiece"};
	public static final DebrisInstancer INSTANCE = new DebrisInstancer();
	private boolean referenceRendering;
	private boolean referenceGlow;
	private boolean enabled, culling, glowResources, glowing, vanillaVertex;
	/**
	 * onShaderReload sets this again, so the resource-pack checks in begin rerun only after a
	 * reload.
	 */
	private boolean checkVanillaVertex = true;
	private InstancedBuffer mesh, glowMesh, eyesMesh;
	/**
	 * A value of -1 means no program is cached, so begin queries attribute locations again on its
	 * next call.
	 */
	private int instanceVbo, shaderId = -1, eyesShaderId = -1;
	private boolean glowAttributes;
	private final int[] attributeLocations = new int[ATTRIBUTES.length];
	private final int[] eyesLocations = new int[ATTRIBUTES.length];
	private FloatBuffer data;
	private RenderType type, eyesType;
	/**
	 * Holds the screen rectangles of the glow groups in the current batch as minX, minY, maxX,
	 * maxY in NDC. Each batched group adds at most one rectangle and holds at least one instance,
	 * so room for 1500 is enough; candidate holds the group being appended.
	 */
	private final float[] rectangles = new float[CAPACITY * 4], candidate = new float[4];
	private final int[] viewport = new int[4];
	private int rectangleCount, packedLight;
	/**
	 * These scratch matrices are reused on every call: pose is the per-instance transform written
	 * to the buffer, and clip is projection times model-view for culling.
	 */
	private final Matrix4f pose = new Matrix4f(), clip = new Matrix4f();
	/**
	 * Instanced draws pass this untouched stack because each instance already carries its own
	 * transform.
	 */
	private final PoseStack identity = new PoseStack();
	private long instancedDraws, submittedPieces, culledPieces, culledGroups, glowingDraws, mergedGlowGroups, glowOrderBarriers, instanceUploads;
	private DebrisInstancer() {}
	public void onShaderReload() {
		// Closing drops the meshes and cached program ids, so the next begin rebuilds them against
		// the reloaded shaders.
		close();
		checkVanillaVertex = true;
	}
	/** Fail-closed: any replaced vanilla or bundled shader resource disables instancing or instanced glow. */
	public boolean begin(ResourceLocation texture, int light) {
		// A shader counts as usable only when the pack serving it is the one named vanilla; a
		// missing resource counts as replaced.
		if (checkVanillaVertex) {
			vanillaVertex = Minecraft.m_91087_().m_91098_()
				.m_213713_(new ResourceLocation("minecraft", "shaders/core/rendertype_entity_cutout.vsh"))
				.map(resource -> resource.m_215506_().equals("vanilla"))
				.orElse(false);
			glowResources = true;
			for (var file : new String[] {"rendertype_entity_cutout.vsh", "rendertype_entity_cutout.fsh",
					"rendertype_entity_cutout.json", "rendertype_eyes.vsh", "rendertype_eyes.fsh",
					"rendertype_eyes.json", "../include/fog.glsl", "../include/light.glsl"}) {
				// Include paths step out of core, so ../include/fog.glsl is looked up as
				// shaders/include/fog.glsl.
				var path = file.startsWith("../") ? "shaders/" + file.substring(3) : "shaders/core/" + file;
				glowResources &= Minecraft.m_91087_().m_91098_()
					.m_213713_(new ResourceLocation("minecraft", path))
					.map(resource -> resource.m_215506_().equals("vanilla"))
					.orElse(false);
			}
			// The bundled instanced shaders must match the jar's copies byte for byte. A pack that
			// overrides them turns off only glow instancing, since enabled below does not read
			// glowResources.
			for (var file : new String[] {"debris_instanced.vsh", "debris_instanced.json",
					"debris_eyes_instanced.vsh", "debris_eyes_instanced.json"})
				glowResources &= bundledShader(file);
			checkVanillaVertex = false;
		}
		var customShaders = ShaderCompatibility.active();
		// Culling needs only the vanilla vertex shader and no active shader pack, so it can stay
		// on when the instanced path is off.
		culling = !referenceRendering && vanillaVertex && !customShaders;
		// Instancing needs GL 3.1 for instanced element draws and a per-instance divisor from GL
		// 3.3 or the ARB extension. It also needs at least eleven attribute slots, which leaves
		// room for five instance attributes at locations 6 and up.
		enabled = culling && FeatureConfig.GPU_BATCHING.get() && BufferedDrawEngine.shouldUse()
			&& ClientShaders.getDebrisShader() != null && GL.getCapabilities().OpenGL31
			&& (GL.getCapabilities().OpenGL33 || GL.getCapabilities().GL_ARB_instanced_arrays)
			&& GL11.glGetInteger(GL20.GL_MAX_VERTEX_ATTRIBS) >= 11;
		packedLight = light;
		if (enabled) {
			var program = ClientShaders.getDebrisShader().m_108943_();
			// Locations are cached per program id and queried again only when the debris shader
			// program changes.
			if (shaderId != program) { shaderId = program; for (int i=0;i<ATTRIBUTES.length;i++) attributeLocations[i] = GL20.glGetAttribLocation(program, ATTRIBUTES[i]); }
			// Any location below 6 disables instancing for this begin, including the -1 that GL
			// returns for an attribute the program lacks.
			for (var location : attributeLocations) if (location < 6) enabled = false;
		}
		if (enabled) {
			type = DebrisRenderType.instancedDebris(texture); eyesType = DebrisRenderType.instancedEyes(texture);
			var eyes = ClientShaders.getDebrisEyesShader();
			var eyesProgram = eyes == null ? -1 : eyes.m_108943_();
			// On the eyes program, the instance attributes are accepted at location 3 and up; a
			// null eyes shader leaves glowAttributes false.
			if (eyesProgram != eyesShaderId) { eyesShaderId = eyesProgram; glowAttributes = eyes != null; if (eyes != null) for (int i=0;i<ATTRIBUTES.length;i++) { eyesLocations[i] = GL20.glGetAttribLocation(eyesProgram, ATTRIBUTES[i]); glowAttributes &= eyesLocations[i] >= 3; } }
			if (mesh == null) createMesh();
			// The mesh is built in one vertex format; if the buffer reports any other, the batch
			// falls back.
			enabled = mesh.m_166892_().equals(DefaultVertexFormat.f_85812_);
			// Each begin starts with an empty batch and reads the viewport size that screenBounds
			// uses for padding.
			if (enabled) { data.clear(); glowing = false; rectangleCount = 0; GL11.glGetIntegerv(GL11.GL_VIEWPORT, viewport); }
		}
		return enabled;
	}
	/**
	 * Returns true only when the jar copy exists and equals the active resource byte for byte; any
	 * IOException while opening or reading yields false.
	 */
	private static boolean bundledShader(String file) {
		var path = "shaders/core/" + file;
		try (var original = DebrisInstancer.class.getResourceAsStream("/assets/cwsmoptimizations/" + path);
				var active = Minecraft.m_91087_().m_91098_()
					.m_215593_(new ResourceLocation("cwsmoptimizations", path)).m_215507_()) {
			return original != null && Arrays.equals(original.readAllBytes(), active.readAllBytes());
		} catch (IOException unavailable) { return false; }
	}
	private void createMesh() {
		// Pending buffered draws are finished before the mesh upload changes the bound vertex
		// array and buffers.
		BufferedDrawEngine.get().finishDrawState();
		var builder = new BufferBuilder(1024);
		builder.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85812_);
		// The cube is baked with the same (-1, -1, 1) scale that append folds into each instance
		// pose.
		var baked = new PoseStack(); baked.m_85841_(-1, -1, 1);
		DebrisRenderer.renderDebrisCube(baked, builder, 1, 1, 1, 1, 1, OverlayTexture.f_118083_, DebrisRenderer.FULL_BRIGHT,
			0.9F, 0.8F, 1F, 0.9F);
		mesh = new InstancedBuffer(); mesh.m_85921_(); try { mesh.m_231221_(builder.m_231175_()); } finally { VertexBuffer.m_85931_(); }
		// One instance VBO and one off-heap buffer of 30000 floats serve the base, glow and eyes
		// meshes alike; close frees both.
		instanceVbo = GL15.glGenBuffers(); data = MemoryUtil.memAllocFloat(CAPACITY * FLOATS);
		configure(mesh, attributeLocations);
	}
	private void configure(InstancedBuffer target, int[] locations) {
		// The attribute pointers capture instanceVbo into the target's vertex array, so flush only
		// has to refill that buffer. The caller's array-buffer binding is restored afterward.
		var previous = GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING); target.m_85921_();
		try {
			GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, instanceVbo);
			// Each attribute reads four floats with an 80-byte stride and advances once per
			// instance. Instance0 to Instance3 start at bytes 0, 16, 32 and 48, and InstancePiece
			// starts at 64.
			for (int i=0;i<ATTRIBUTES.length;i++) { var at=locations[i]; GL20.glEnableVertexAttribArray(at); GL20.glVertexAttribPointer(at,4,GL11.GL_FLOAT,false,FLOATS*4,i*4L*4); if(GL.getCapabilities().OpenGL33) GL33.glVertexAttribDivisor(at,1); else ARBInstancedArrays.glVertexAttribDivisorARB(at,1); }
		} finally { GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER,previous); VertexBuffer.m_85931_(); }
	}
	/**
	 * Builds the same cube as the base mesh with different texture-region parameters;
	 * canInstanceGlow builds it twice, once for each shader's attribute locations.
	 */
	private InstancedBuffer glowCube() {
		var b = new BufferBuilder(1024); b.m_166779_(VertexFormat.Mode.QUADS,DefaultVertexFormat.f_85812_); var baked=new PoseStack(); baked.m_85841_(-1,-1,1);
		DebrisRenderer.renderDebrisCube(baked,b,1,1,1,1,1,OverlayTexture.f_118083_,DebrisRenderer.FULL_BRIGHT,.3125F,.3125F,.375F,.375F);
		var result = new InstancedBuffer(); result.m_85921_(); try { result.m_231221_(b.m_231175_()); } finally { VertexBuffer.m_85931_(); } return result;
	}
	/**
	 * A glow group must fit in one upload, because append reserves room for the whole group before
	 * writing it. The meshes for both glow passes are created on first use, after pending draws
	 * finish.
	 */
	public boolean canInstanceGlow(DebrisCluster group) { if (!enabled || referenceGlow || !glowResources || !glowAttributes || group.getPieces().size() > CAPACITY) return false; if (glowMesh == null) { BufferedDrawEngine.get().finishDrawState(); glowMesh = glowCube(); configure(glowMesh, attributeLocations); eyesMesh = glowCube(); configure(eyesMesh, eyesLocations); } return glowMesh.m_166892_().equals(DefaultVertexFormat.f_85812_) && eyesMesh.m_166892_().equals(DefaultVertexFormat.f_85812_); }
	/** Conservative frustum test over the bounds of the whole group; returns false only for a definite miss. */
	public boolean isGroupVisible(DebrisCluster cluster, PoseStack stack) {
		// With culling off, or for an empty cluster, the group counts as visible so nothing is
		// skipped by mistake.
		if (!culling || cluster.getPieces().isEmpty()) return true;
		float minX=Float.POSITIVE_INFINITY, minY=Float.POSITIVE_INFINITY, minZ=Float.POSITIVE_INFINITY,
			maxX=Float.NEGATIVE_INFINITY, maxY=Float.NEGATIVE_INFINITY, maxZ=Float.NEGATIVE_INFINITY;
		for (var piece : cluster.getPieces()) {
			float size = abs(piece.size()); minX = min(minX, piece.x() - size); maxX = max(maxX, piece.x() + size);
			minY = min(minY, piece.y() - size); maxY = max(maxY, piece.y() + size);
			minZ = min(minZ, piece.z() - size); maxZ = max(maxZ, piece.z() + size);
		}
		// The bounds are in the stack's local space, so the clip matrix includes the current
		// model-view.
		clip.set(RenderSystem.getProjectionMatrix()).mul(stack.m_85850_().m_252922_());
		if (visible(clip, minX, minY, minZ, maxX, maxY, maxZ)) return true;
		culledGroups++; culledPieces += cluster.getPieces().size(); return false;
	}
	/**
	 * Tests a box against six planes, each formed as row 3 plus or minus row 0, 1 or 2 of the
	 * matrix; non-finite input counts as visible.
	 */
	static boolean visible(Matrix4f matrix, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
		if (!matrix.isFinite() || !Float.isFinite(minX + minY + minZ + maxX + maxY + maxZ)) return true;
		for (int axis = 0; axis < 3; axis++) for (int sign = -1; sign <= 1; sign += 2) {
			// JOML's get(column, row) makes x, y, z and w the coefficients of row 3 plus sign
			// times row axis.
			var x = matrix.get(0,3) + sign * matrix.get(0,axis); var y = matrix.get(1,3) + sign * matrix.get(1,axis);
			var z = matrix.get(2,3) + sign * matrix.get(2,axis); var w = matrix.get(3,3) + sign * matrix.get(3,axis);
			// Plane value at the box corner farthest along the plane normal.
			var far = x * (x >= 0F ? maxX : minX) + y * (y >= 0F ? maxY : minY) + z * (z >= 0F ? maxZ : minZ) + w;
			// The tolerance scales with the magnitudes involved, so rounding cannot cull a box
			// that just touches the plane.
			var tolerance = 1.0e-4F * (1F + abs(x) * max(abs(minX), abs(maxX)) + abs(y) * max(abs(minY), abs(maxY))
				+ abs(z) * max(abs(minZ), abs(maxZ)) + abs(w));
			// Example with the identity matrix, axis 0 and sign -1: the plane is -x + 1. A box
			// from x 2 to 3 picks minX, which gives far = -1 against a tolerance of 0.0005, so the
			// box is culled.
			if (far < -tolerance) return false;
		}
		return true;
	}
	/**
	 * Adds the visible pieces of one cluster to the batch. It starts a new batch when the glow
	 * mode changes, when a glow group overlaps an earlier one on screen, or when space runs out.
	 */
	public void append(DebrisCluster cluster, PoseStack stack, boolean glow) {
		// Base and glow batches use different meshes, so a change of mode flushes whatever is
		// pending.
		if (data.position()>0 && glowing != glow) flush(); glowing = glow;
		var bounded = true; var overlaps = false;
		if (glow) {
			bounded = screenBounds(cluster, stack, candidate);
			// A group without usable bounds is treated as overlapping, so it never shares a batch.
			overlaps = !bounded;
			// Two rectangles overlap when they intersect on both axes; touching edges count as
			// overlap.
			if (bounded) for (int i=0;i<rectangleCount;i++) { var at=i*4; if (candidate[0] <= rectangles[at + 2] && candidate[2] >= rectangles[at]
				&& candidate[1] <= rectangles[at + 3] && candidate[3] >= rectangles[at + 1]) { overlaps = true; break; } }
			// A flush draws every base cube before the eyes pass, so groups that overlap on screen
			// go into separate batches to keep their drawing order. A glow group that cannot fit
			// whole also forces a flush first.
			if (data.position()>0 && (overlaps || data.remaining()<cluster.getPieces().size()*FLOATS)) { if (overlaps) glowOrderBarriers++; flush(); }
		}
		// The scaled pose is written per instance, while clip uses the unscaled model-view so
		// culling works in piece space.
		var before = data.position(); pose.set(stack.m_85850_().m_252922_()).scale(-1,-1,1); clip.set(RenderSystem.getProjectionMatrix()).mul(stack.m_85850_().m_252922_());
		for (var piece : cluster.getPieces()) {
			var size=abs(piece.size());
			if (!visible(clip,piece.x()-size,piece.y()-size,piece.z()-size,piece.x()+size,piece.y()+size,piece.z()+size)) {
				culledPieces++; continue;
			}
			// The absolute get leaves the position unchanged, so it is advanced past the sixteen
			// matrix floats by hand. Non-glow groups may flush partway through a group when the
			// buffer is full.
			if (data.remaining()<FLOATS) flush(); var position=data.position(); pose.get(position,data); data.position(position+16);
			// x and y are negated to match the (-1, -1, 1) pose scale; size keeps its sign here,
			// although culling uses its absolute value.
			data.put(-piece.x()).put(-piece.y()).put(piece.z()).put(piece.size()); submittedPieces++;
		}
		// A rectangle is kept only when the group wrote at least one instance; mergedGlowGroups
		// counts groups that share a batch with an earlier one.
		if (glow && bounded && data.position()>before) { if (rectangleCount>0) mergedGlowGroups++; System.arraycopy(candidate,0,rectangles,rectangleCount++*4,4); }
		// A glow group without bounds is drawn at once, so no later group can join its batch.
		if (glow && !bounded) flush();
	}
	/**
	 * Writes a padded NDC rectangle covering the group's box into out and returns true, or returns
	 * false when the projection cannot be bounded.
	 */
	private boolean screenBounds(DebrisCluster group, PoseStack stack, float[] out) {
		float ax=Float.POSITIVE_INFINITY, ay=ax, az=ax, bx=Float.NEGATIVE_INFINITY, by=bx, bz=bx;
		for (var p : group.getPieces()) { float s=abs(p.size()); ax=min(ax,p.x()-s); ay=min(ay,p.y()-s); az=min(az,p.z()-s); bx=max(bx,p.x()+s); by=max(by,p.y()+s);
			bz=max(bz,p.z()+s); }
		// Reject any bounds whose projection is ambiguous (non-finite values or corners behind the near plane).
		clip.set(RenderSystem.getProjectionMatrix()).mul(stack.m_85850_().m_252922_());
		// A zero-sized viewport would make the pixel padding infinite.
		if (!clip.isFinite() || !Float.isFinite(ax + ay + az + bx + by + bz) || viewport[2] <= 0 || viewport[3] <= 0) return false;
		out[1] = Float.POSITIVE_INFINITY; out[0] = Float.POSITIVE_INFINITY; out[3] = Float.NEGATIVE_INFINITY;
		out[2] = Float.NEGATIVE_INFINITY;
		// Corner i takes the max x, y or z from bits 1, 2 and 4 of i, so i = 5 gives (bx, ay, bz).
		for (int i = 0; i < 8; i++) {
			var x = (i & 1) == 0 ? ax : bx;
			var y = (i & 2) == 0 ? ay : by;
			var z = (i & 4) == 0 ? az : bz;
			var w = clip.m03() * x + clip.m13() * y + clip.m23() * z + clip.m33();
			var cz = clip.m02() * x + clip.m12() * y + clip.m22() * z + clip.m32();
			// we bounds the rounding in w. If any corner has w not clearly positive, or clip z not
			// clearly above -w, it lies behind the camera or the near plane and the whole group is
			// rejected.
			var we = 1.0e-5F * (1F + abs(clip.m03() * x) + abs(clip.m13() * y) + abs(clip.m23() * z)
				+ abs(clip.m33())); if (!Float.isFinite(w) || !Float.isFinite(cz) || !Float.isFinite(we)
					|| w <= we + 1.0e-4F || cz + w <= we + 1.0e-4F) return false;
			var px = (clip.m00() * x + clip.m10() * y + clip.m20() * z + clip.m30()) / w;
			var py = (clip.m01() * x + clip.m11() * y + clip.m21() * z + clip.m31()) / w;
			// ex and ey widen each projected point by the rounding error of its numerator, plus
			// the change that comes from dividing by w - we instead of w.
			var ex = (1.0e-5F * (1F + abs(clip.m00() * x) + abs(clip.m10() * y) + abs(clip.m20() * z) + abs(clip.m30()))
				+ abs(px) * we) / (w - we);
			var ey = (1.0e-5F * (1F + abs(clip.m01() * x) + abs(clip.m11() * y) + abs(clip.m21() * z) + abs(clip.m31()))
				+ abs(py) * we) / (w - we);
			if (!Float.isFinite(px + ex) || !Float.isFinite(py + ey)) return false;
			out[0] = min(out[0], px - ex); out[1] = min(out[1], py - ey);
			out[2] = max(out[2], px + ex); out[3] = max(out[3], py + ey);
		}
		// Pad the rectangle by a few pixels plus a small NDC guard.
		var padX = 4.0F / viewport[2] + 1.0e-3F;
		// At 1920 pixels wide, padX = 4 / 1920 + 0.001 ≈ 0.0031 NDC, which is about three pixels
		// since one pixel spans 2 / 1920 NDC.
		var padY = 4.0F / viewport[3] + 1.0e-3F;
		out[0] -= padX; out[1] -= padY; out[2] += padX; out[3] += padY; return true;
	}
	/**
	 * Does nothing when disabled or empty; count is the number of 20-float records, so 600 floats
	 * give 30 instances.
	 */
	public void flush() { if(!enabled||data.position()==0)return; BufferedDrawEngine.get().finishDrawState(); var count=data.position()/FLOATS; data.flip(); var drawing=glowing?glowMesh:mesh;
		// The upload replaces the contents of the shared instance VBO, which the attribute
		// pointers of every mesh read from.
		drawing.m_85921_(); var previous=GL11.glGetInteger(GL15.GL_ARRAY_BUFFER_BINDING); try { GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER,instanceVbo); GL15.glBufferData(GL15.GL_ARRAY_BUFFER,data,GL15.GL_STREAM_DRAW); instanceUploads++; } finally { GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER,previous); VertexBuffer.m_85931_(); } drawing.instanceCount=count;
		BufferedDrawEngine.get().drawPreparedBuffer(drawing,type,identity,packedLight,OverlayTexture.f_118083_,1,1,1,1,glowing,true,false); instancedDraws++;
		// The eyes pass reuses the upload just made and draws the same instances over the base
		// cubes.
		if (glowing) { eyesMesh.instanceCount=count; BufferedDrawEngine.get().drawPreparedBuffer(eyesMesh,eyesType,identity,packedLight,OverlayTexture.f_118083_,1,1,1,1,true,true,false); instancedDraws++; glowingDraws += 2; }
		// The rectangles describe only the batch just drawn, so they are cleared with it.
		rectangleCount=0; data.clear(); }
	/**
	 * Discards anything still batched without drawing it, so call flush first to keep those
	 * instances.
	 */
	public void end() { enabled=false; rectangleCount=0; if(data!=null)data.clear(); }
	/**
	 * Shader ids return to -1 so attribute locations are queried again after reuse. GL objects and
	 * the off-heap buffer are released and set to null, so a second close does nothing harmful.
	 */
	@Override public void close() { end(); shaderId=-1; eyesShaderId=-1; glowAttributes=false; if(mesh!=null)mesh.close(); mesh=null; if(glowMesh!=null)glowMesh.close(); glowMesh=null; if(eyesMesh!=null)eyesMesh.close(); eyesMesh=null; if(instanceVbo!=0)GL15.glDeleteBuffers(instanceVbo); instanceVbo=0; if(data!=null)MemoryUtil.memFree(data); data=null; }

	/**
	 * A vertex buffer whose draw call is replaced by an instanced one; the caller sets
	 * instanceCount before each draw.
	 */
	private static final class InstancedBuffer extends VertexBuffer {
		int instanceCount;
		InstancedBuffer() { super(Usage.STATIC); }
		/**
		 * Draws the stored indices instanceCount times from offset 0, with the mode, index count
		 * and index type read through the accessor.
		 */
		@Override public void m_166882_() {
			var access = (VertexBufferAccessor) (Object) this;
			GL31.glDrawElementsInstanced(access.witherstormmod$getMode().f_166946_, access.witherstormmod$getIndexCount(),
				access.witherstormmod$getIndexType().f_166923_, 0L, instanceCount);
		}
	}
}
