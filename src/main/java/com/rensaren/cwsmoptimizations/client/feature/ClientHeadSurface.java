/*
 * Rebuilds each Wither Storm head's upper-jaw transform on the client by replaying the storm
 * renderer's pose steps and the head's root and upperJaw part transforms into one matrix. get
 * caches the three head frames per storm, keyed by tick, partial, phase, consumed count and
 * torn-apart flag, so repeated calls for the same render moment reuse them. A Frame maps model
 * space to world space around the interpolated storm position, and its inverse measures how far a
 * world point lies from a fixed set of boxes. Weak keys let removed storms drop out of the cache.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.client.renderer.entity.AbstractWitherStormRenderer;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.AbstractWitherStormModel;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.HeadModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Upper-jaw frames of a Wither Storm's head models, rebuilt from its renderer and cached per storm and frame. */
public final class ClientHeadSurface {
	/**
	 * Each row is min x, y, z then max x, y, z, in model pixel units (sixteenths of a block) in
	 * upper-jaw space.
	 */
	private static final float[][] NATIVE_BOXES = {
		{-4F, -6.5F, 12F, 4F, -0.5F, 14F},
		{-2F, -8.5F, 10F, 2F, -6.5F, 12F},
		{-4F, -8.5F, 0F, 4F, -6.5F, 10F},
		{-6F, -6.5F, 0F, 6F, -0.5F, 12F},
		{-1F, -4.5F, 13.1F, 1F, -2.5F, 14.1F}};
	private static final WeakHashMap<WitherStormEntity, Cache> CACHE = new WeakHashMap<>();

	private ClientHeadSurface() {}

	public record Frame(Matrix4f transform, Matrix4f inverse, Vec3 origin, float scale) {
		public Vec3 eye() {
			// The point (0, -3.5, 13.6) in pixels is the centre of the last box, divided by 16
			// into model units before transforming.
			return world(new Vector3f(0F, -3.5F, 13.6F).div(16F));
		}

		public Vec3 world(final Vector3f modelSpace) {
			// transformPosition overwrites the passed vector. The matrix has no world translation,
			// so origin is added afterwards.
			this.transform.transformPosition(modelSpace);
			return this.origin.m_82520_(modelSpace.x, modelSpace.y, modelSpace.z);
		}

		/// Closest distance to the native head boxes; zero inside one.
		public double distance(final Vec3 world) {
			final Vec3 relative = world.m_82546_(this.origin);
			// The inverse returns model units, and multiplying by 16 puts them in the same pixel
			// units as NATIVE_BOXES.
			final Vector3f model = this.inverse.transformPosition(new Vector3f((float) relative.f_82479_, (float) relative.f_82480_, (float) relative.f_82481_)).mul(16F);
			double best = Double.POSITIVE_INFINITY;
			for (final float[] box : NATIVE_BOXES) {
				// Per-axis gap outside the box, zero when inside on that axis; for example x = 6
				// against -4..4 gives 2.
				final double dx = Math.max(0F, Math.max(box[0] - model.x, model.x - box[3]));
				final double dy = Math.max(0F, Math.max(box[1] - model.y, model.y - box[4]));
				final double dz = Math.max(0F, Math.max(box[2] - model.z, model.z - box[5]));
				// Squared distances are compared, so the square root is taken only once for the
				// best box.
				best = Math.min(best, dx * dx + dy * dy + dz * dz);
			}
			// Converts the pixel distance to world units using the frame's x-axis scale for every
			// axis.
			return Math.sqrt(best) * this.scale / 16D;
		}
	}

	@Nullable
	public static Frame get(final WitherStormEntity storm, final int id, final float partial) {
		// Only head ids 0 to 2 on storms in phase 4 or later have frames.
		if (id < 0 || id > 2 || storm.getPhase() < 4) return null;
		Cache cache = CACHE.get(storm);
		// All five keys must match exactly; because partial is compared with ==, each new partial
		// value triggers a rebuild.
		if (cache != null && cache.tick == storm.f_19797_ && cache.partial == partial && cache.phase == storm.getPhase() && cache.consumed == storm.getConsumedEntities() && cache.tornApart == storm.isBeingTornApart()) return cache.frames[id];
		final EntityRenderer<? super WitherStormEntity> raw = Minecraft.m_91087_().m_91290_().m_114382_(storm);
		// The renderer must also implement StormRenderTransform to supply the rotation and scale
		// steps. Otherwise nothing is cached and null is returned.
		if (!(raw instanceof AbstractWitherStormRenderer<?, ?> renderer) || !(raw instanceof StormRenderTransform transform)) return null;
		final AbstractWitherStormModel<WitherStormEntity> model = renderer.fetchModel(storm);
		cache = new Cache();
		cache.tick = storm.f_19797_;
		cache.phase = storm.getPhase();
		cache.consumed = storm.getConsumedEntities();
		cache.partial = partial;
		cache.tornApart = storm.isBeingTornApart();
		// Body yaw uses the wrapping angle interpolation, while body pitch uses plain lerp.
		final float bodyYaw = Mth.m_14189_(partial, storm.f_20884_, storm.f_20883_);
		final float bodyPitch = Mth.m_14179_(partial, storm.getXBodyRotO(), storm.getXBodyRot());
		final PoseStack pose = new PoseStack();
		// The order of rotations, the (-1, -1, 1) flip, the renderer scale and the downward shift
		// is kept as listed; reordering changes every head matrix.
		transform.cwsm$rotations(storm, pose, bodyPitch, bodyYaw, partial);
		pose.m_85841_(-1F, -1F, 1F);
		transform.cwsm$scale(storm, pose, partial);
		pose.m_252880_(0F, -1.501F, 0F);
		// The world position stays outside the matrix and is added in Frame.world.
		final Vec3 origin = new Vec3(Mth.m_14139_(partial, storm.f_19854_, storm.m_20185_()), Mth.m_14139_(partial, storm.f_19855_, storm.m_20186_()), Mth.m_14139_(partial, storm.f_19856_, storm.m_20189_()));
		for (int index = 0; index < 3; index++) {
			final HeadModel<WitherStormEntity> headModel = model.heads.get(index);
			// A missing head model leaves its frame null.
			if (headModel == null) continue;
			final ModelPart root = headModel.root();
			final ModelPart upper = root.m_171324_("upperJaw");
			// Head 0 reads the entity's own head rotation fields; heads 1 and 2 read the storm's
			// per-head values.
			final float yaw = index == 0 ? Mth.m_14189_(partial, storm.f_20886_, storm.f_20885_) : Mth.m_14179_(partial, storm.getHeadYRotO(index), storm.getHeadYRot(index));
			final float pitch = index == 0 ? Mth.m_14179_(partial, storm.f_19860_, storm.m_146909_()) : Mth.m_14179_(partial, storm.getHeadXRotO(index), storm.getHeadXRot(index));
			Matrix4f matrix = new Matrix4f(pose.m_85850_().m_252922_());
			// Applies the head model scale, root pivot (pixels / 16), shake, yaw relative to body
			// plus 3.1416, and negated pitch (degrees to radians via 0.017453292), then the upper
			// jaw's pivot, rotation and scale.
			matrix.scale(headModel.scale)
				.translate(root.f_104200_ / 16F, root.f_104201_ / 16F, root.f_104202_ / 16F)
				.rotateZYX(storm.getHeadShakeAnim(index, partial), 3.1416F + (yaw - bodyYaw) * 0.017453292F, -pitch * 0.017453292F)
				.scale(root.f_233553_, root.f_233554_, root.f_233555_)
				.translate(upper.f_104200_ / 16F, upper.f_104201_ / 16F, upper.f_104202_ / 16F)
				.rotateZYX(upper.f_104205_, upper.f_104204_, upper.f_104203_)
				.scale(upper.f_233553_, upper.f_233554_, upper.f_233555_);
			// Length of the transformed unit x axis; for example, a matrix that doubles sizes
			// gives 2.
			final float scale = matrix.transformDirection(new Vector3f(1F, 0F, 0F)).length();
			// Degenerate or non-finite transforms leave that head's frame null instead of
			// producing an unusable inverse.
			if (!Float.isFinite(scale) || scale <= 0F) continue;
			cache.frames[index] = new Frame(matrix, new Matrix4f(matrix).invert(), origin, scale);
		}
		// The new cache replaces the old one even when some frames are null.
		CACHE.put(storm, cache);
		return cache.frames[id];
	}

	public static void clear() {
		CACHE.clear();
	}

	private static final class Cache {
		int tick, phase, consumed;
		float partial;
		boolean tornApart;
		final Frame[] frames = new Frame[3];
	}
}
