/*
 * Computes where each Wither Storm head's tractor beam sits in world space for a given partial
 * tick and tests points and blocks against it. `get` builds a transform from the storm's
 * interpolated body rotation and scale, then adds each head's root offset and rotation. It reads
 * the head-local eye point and unit axes into a `Beam` record. Results for all three heads are
 * cached per thread and per storm until any tracked input changes. The `Beam` methods treat the
 * beam as a square-sectioned shape whose half-width grows linearly from the origin to the far end.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.WitherStormSegmentEntity;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class StormBeamGeometry {
    /**
     * Per-head attachment offsets in model pixels, indexed by head 0 to 2; `frame` divides them by
     * 16, so the first row puts head 0 at (0, -2, -1.4375) model units. Segment storms use
     * `SEGMENT_ROOTS` instead.
     */
    private static final float[][] ROOTS = {
            {0f, -32f, -23f},
            {32f, -60f, -24f},
            {-22f, -65f, -40f}
    };
    private static final float[][] SEGMENT_ROOTS = {
            {0f, -23f, -35f},
            {-16f, -20f, -30f},
            {16f, -20f, -30f}
    };
    /**
     * Holds one `Cache` per storm for each thread that calls `get`; weak keys let entries go once
     * a storm is no longer referenced. `clear` drops the whole map for the calling thread.
     */
    private static final ThreadLocal<WeakHashMap<WitherStormEntity, Cache>> CACHE =
            ThreadLocal.withInitial(WeakHashMap::new);

    public record Beam(Vec3 origin, Vec3 direction, Vec3 right, Vec3 up, double length) {
        public double axial(Vec3 point) {
            return point.m_82546_(origin).m_82526_(direction);
        }

        /**
         * Half-width at an axial distance, rising linearly from 0.3 at the origin to length/18 at
         * the end and clamped beyond it; for length 270 it is 0.3 at 0, 7.65 at 135 and 15 at 270.
         */
        public double width(double distance) {
            return 0.3D + (length / 18.0D - 0.3D) * Mth.m_14008_(distance / length, 0.0D, 1.0D);
        }

        /**
         * Moves the point's axial projection forward by radius and clamps it onto the beam
         * segment; with length 100, a point at axial -5 and radius 2 gives the origin itself.
         */
        public Vec3 closest(Vec3 point, double radius) {
            return origin.m_82549_(direction.m_82490_(Mth.m_14008_(axial(point) + radius, 0.0D, length)));
        }

        public boolean contains(Vec3 point) {
            Vec3 delta = point.m_82546_(origin);
            double distance = delta.m_82526_(direction);
            if (distance < 0.0D || distance > length) {
                return false;
            }
            // The small tolerance keeps points lying exactly on a side face inside despite
            // floating-point rounding.
            double radius = width(distance) + 1.0E-5D;
            return Math.abs(delta.m_82526_(right)) <= radius && Math.abs(delta.m_82526_(up)) <= radius;
        }

        public boolean intersectsBlock(BlockPos pos) {
            double x = pos.m_123341_() + 0.5D - origin.f_82479_;
            double y = pos.m_123342_() + 0.5D - origin.f_82480_;
            double z = pos.m_123343_() + 0.5D - origin.f_82481_;
            double distance = x * direction.f_82479_ + y * direction.f_82480_ + z * direction.f_82481_;
            // Half of the unit block's projected size along the axis, so a block whose centre lies
            // just before the origin or past the end can still overlap; for an axis-aligned
            // direction this is 0.5.
            double half = extent(direction);
            if (distance < -half || distance > length + half) {
                return false;
            }
            // The beam widens linearly along its axis; test the block against the four tapered side planes.
            double slope = (length / 18.0D - 0.3D) / length;
            return !outside(x, y, z, right, 1, slope) &&
                    !outside(x, y, z, right, -1, slope) &&
                    !outside(x, y, z, up, 1, slope) &&
                    !outside(x, y, z, up, -1, slope);
        }

        /**
         * Tests one tapered face: the normal tilts back by `slope` along the beam axis, so a point
         * at axial d and lateral offset r projects to r - slope * d, which equals 0.3 exactly on
         * the face. The block lies wholly outside when its centre's projection exceeds 0.3 plus
         * the cube's half-extent along the unnormalized normal; returning false only means the
         * block is not separated by this face.
         */
        private boolean outside(double x, double y, double z, Vec3 axis, int sign, double slope) {
            double normalX = axis.f_82479_ * sign - direction.f_82479_ * slope;
            double normalY = axis.f_82480_ * sign - direction.f_82480_ * slope;
            double normalZ = axis.f_82481_ * sign - direction.f_82481_ * slope;
            double projected = x * normalX + y * normalY + z * normalZ;
            return projected > 0.3D + 0.5D *
                    (Math.abs(normalX) + Math.abs(normalY) + Math.abs(normalZ));
        }

        private static double extent(Vec3 vector) {
            return 0.5D *
                    (Math.abs(vector.f_82479_) + Math.abs(vector.f_82480_) + Math.abs(vector.f_82481_));
        }
    }

    @Nullable
    public static Beam get(WitherStormEntity storm, int head, float partial) {
        // Beams only exist from phase 4 onward, and the head index must be one the storm reports
        // having.
        if (storm.getPhase() < 4 || head < 0 || head >= storm.getTotalHeads()) {
            return null;
        }
        Cache cache = CACHE.get().get(storm);
        // The cache is rebuilt when the tick, partial, position or body and main rotations change,
        // or when the requested head's yaw, pitch or cutoff changes. A rebuild recomputes all
        // three heads, so later calls for other heads in the same frame reuse it.
        if (cache == null || cache.tick != storm.f_19797_ || cache.partial != partial ||
                cache.x != storm.m_20185_() || cache.y != storm.m_20186_() || cache.z != storm.m_20189_() ||
                cache.bodyYaw != storm.f_20883_ || cache.bodyPitch != storm.getXBodyRot() ||
                cache.mainYaw != storm.f_20885_ || cache.mainPitch != storm.m_146909_() ||
                cache.headYaw[head] != storm.getHeadYRot(head) ||
                cache.headPitch[head] != storm.getHeadXRot(head) ||
                cache.cutoff[head] != storm.getTractorBeamCutoffDistance(head)) {
            cache = new Cache();
            cache.tick = storm.f_19797_;
            cache.partial = partial;
            cache.x = storm.m_20185_();
            cache.y = storm.m_20186_();
            cache.z = storm.m_20189_();
            cache.bodyYaw = storm.f_20883_;
            cache.bodyPitch = storm.getXBodyRot();
            cache.mainYaw = storm.f_20885_;
            cache.mainPitch = storm.m_146909_();
            Matrix4f base = base(storm, partial);
            Vec3 world = world(storm, partial);
            for (int id = 0; id < 3; id++) {
                cache.headYaw[id] = storm.getHeadYRot(id);
                cache.headPitch[id] = storm.getHeadXRot(id);
                cache.cutoff[id] = storm.getTractorBeamCutoffDistance(id);
                double cutoff = cache.cutoff[id];
                // A negative cutoff means unclipped, so it gives the full 270; a cutoff of 0
                // becomes 0.01 and 40 stays 40.
                double length = cutoff < 0.0D ? 270.0D : Math.max(0.01D, cutoff);
                cache.beams[id] = frame(storm, id, partial, base, world, length);
            }
            CACHE.get().put(storm, cache);
        }
        return cache.beams[head];
    }

    @Nullable
    public static Beam getUnclipped(WitherStormEntity storm, int head, float partial) {
        if (storm.getPhase() < 4 || head < 0 || head >= storm.getTotalHeads()) {
            return null;
        }
        // Uncached, and always the full 270-block length regardless of the head's cutoff.
        return frame(storm, head, partial, base(storm, partial), world(storm, partial), 270.0D);
    }

    private static Matrix4f base(WitherStormEntity storm, float partial) {
        float bodyYaw = Mth.m_14189_(partial, storm.f_20884_, storm.f_20883_);
        float bodyPitch = Mth.m_14179_(partial, storm.getXBodyRotO(), storm.getXBodyRot());
        float size = 2.0F;
        // While invulnerable ticks exceed 750, the scale grows from 1.5 toward 2: with starting
        // ticks 1000 and current 875 at partial 0, current is 125 and total 250, so size is 2 -
        // 0.25 = 1.75.
        int current = Math.max(0, storm.getInvulnerableTicks() - 750);
        int total = Math.max(0, storm.getStartingInvulnerableTicks() - 750);
        if (current > 0 && total > 0) {
            size -= (current - partial) / total * 0.5F;
        }
        // Order matters: the rotations and the flip on X and Y come first, so the later scales and
        // the vertical offset act in the rotated, flipped frame.
        return new Matrix4f()
                .rotateY((180.0F - bodyYaw) * (float) (Math.PI / 180.0))
                .rotateX(bodyPitch * (float) (Math.PI / 180.0))
                .scale(-1.0F, -1.0F, 1.0F)
                .scale(size)
                .translate(0.0F, -1.501F, 0.0F)
                .scale(3.0F);
    }

    private static Vec3 world(WitherStormEntity storm, float partial) {
        return new Vec3(
                Mth.m_14139_(partial, storm.f_19854_, storm.m_20185_()),
                Mth.m_14139_(partial, storm.f_19855_, storm.m_20186_()),
                Mth.m_14139_(partial, storm.f_19856_, storm.m_20189_())
        );
    }

    private static Beam frame(WitherStormEntity storm, int head, float partial, Matrix4f base, Vec3 world, double length) {
        float bodyYaw = Mth.m_14189_(partial, storm.f_20884_, storm.f_20883_);
        // `head` must be 0 to 2 here since the root tables have three rows; head 0 follows the
        // entity's main head rotation, the others their own per-head values.
        float[] root = storm instanceof WitherStormSegmentEntity ? SEGMENT_ROOTS[head] : ROOTS[head];
        float yaw = head == 0 ?
                Mth.m_14189_(partial, storm.f_20886_, storm.f_20885_) :
                Mth.m_14179_(partial, storm.getHeadYRotO(head), storm.getHeadYRot(head));
        float pitch = head == 0 ?
                Mth.m_14179_(partial, storm.f_19860_, storm.m_146909_()) :
                Mth.m_14179_(partial, storm.getHeadXRotO(head), storm.getHeadXRot(head));
        Matrix4f frame = new Matrix4f(base)
                .translate(root[0] / 16.0F, root[1] / 16.0F, root[2] / 16.0F)
                .rotateZYX(
                        storm.getHeadShakeAnim(head, partial),
                        3.1416F + (yaw - bodyYaw) * (float) (Math.PI / 180.0),
                        -pitch * (float) (Math.PI / 180.0)
                );
        // The beam starts at this eye point, 14.1 pixels forward and 1 down in head space, shifted
        // by the interpolated storm position.
        Vector3f eye = frame.transformPosition(
                new Vector3f(0.0F, -1.0F, 14.1F).div(16.0F));
        return new Beam(
                world.m_82520_(eye.x, eye.y, eye.z),
                direction(frame, 0.0F, 0.0F, 1.0F),
                direction(frame, 1.0F, 0.0F, 0.0F),
                direction(frame, 0.0F, 1.0F, 0.0F),
                length
        );
    }

    /**
     * Translation is ignored and the result is normalized, so the base scales do not change the
     * returned unit vectors.
     */
    private static Vec3 direction(Matrix4f matrix, float x, float y, float z) {
        Vector3f value = matrix.transformDirection(new Vector3f(x, y, z));
        return new Vec3(value.x, value.y, value.z).m_82541_();
    }

    public static void clear() {
        CACHE.remove();
    }

    private static final class Cache {
        int tick;
        float partial;
        float bodyYaw;
        float bodyPitch;
        float mainYaw;
        float mainPitch;
        double x;
        double y;
        double z;
        final Beam[] beams = new Beam[3];
        final float[] headYaw = new float[3];
        final float[] headPitch = new float[3];
        final double[] cutoff = new double[3];
    }

    private StormBeamGeometry() {
    }
}
