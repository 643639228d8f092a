/*
 * Precomputes a tumbling cube's path at four samples per tick, keeping a position and rotation per
 * sample in parallel arrays padded with the final pose. One constructor simulates gravity, spin
 * and collisions against boxes from a Terrain callback. The other rebuilds a path from a Snapshot,
 * which stores samples relative to an origin. align can then rewrite the tail so the cube glides
 * onto a landing block, and position and rotation interpolate between samples for fractional
 * ticks. The simulation, align and bounds all reuse one scratch matrix per instance.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Quaternionf;

public final class PortalShardTrajectory {
    public static final int STEPS = 4;
    public static final int MAX_TICKS = 40;
    /**
     * MAX_TICKS * STEPS; the simulation stops at this sample with the full 40-tick lifetime.
     */
    public static final int MAX_STEPS = 160;
    private static final double DT = 0.25;
    private static final double EPS = 1.0E-7;
    /**
     * The arrays are longer than MAX_STEPS + 1; fill copies the last pose into every remaining
     * slot, so reads past the path's end return the resting pose.
     */
    private final Vec3[] positions = new Vec3[961];
    private final Quaternionf[] rotations = new Quaternionf[positions.length];
    /**
     * Scratch for bounds, overwritten on every call, so calls on one instance must not overlap
     * across threads.
     */
    private final Matrix3f matrix = new Matrix3f();
    /**
     * False only when the simulation starts inside terrain.
     */
    public final boolean visible;
    public boolean settled;
    /**
     * Samples 0 to lifetime * STEPS form the path; later slots repeat its last pose.
     */
    private int lifetime = MAX_TICKS;

    @FunctionalInterface public interface Terrain { List<AABB> boxes(AABB box); }

    public int lifetime() { return this.lifetime; }

    /**
     * Seven floats per sample: position offset x, y, z, then rotation x, y, z, w. The array is
     * cloned on construction and on every read, so a holder can't change a snapshot's contents.
     */
    public record Snapshot(float[] samples, int lifetime, boolean settled) {
        public Snapshot { samples = samples.clone(); }
        @Override public float[] samples() { return this.samples.clone(); }
    }

    /**
     * Encodes samples 0 through lifetime * STEPS relative to origin, without the padding; lifetime
     * 10 gives 41 samples and 287 floats.
     */
    public Snapshot snapshot(Vec3 origin) {
        int last = this.lifetime * STEPS;
        float[] samples = new float[(last + 1) * 7];
        for (int step = 0; step <= last; step++) {
            Vec3 position = this.positions[step].m_82546_(origin);
            Quaternionf rotation = this.rotations[step];
            int at = step * 7;
            samples[at] = (float) position.f_82479_;
            samples[at + 1] = (float) position.f_82480_;
            samples[at + 2] = (float) position.f_82481_;
            samples[at + 3] = rotation.x;
            samples[at + 4] = rotation.y;
            samples[at + 5] = rotation.z;
            samples[at + 6] = rotation.w;
        }
        return new Snapshot(samples, this.lifetime, this.settled);
    }

    /**
     * Adds each offset to start. Rejects lifetimes outside 1..40, a length other than (lifetime *
     * STEPS + 1) * 7, non-finite values, offsets beyond 2048 on any axis, and quaternions with
     * squared length outside 0.9..1.1; accepted rotations are renormalized.
     */
    public PortalShardTrajectory(Vec3 start, Snapshot snapshot) {
        float[] samples = snapshot.samples();
        this.lifetime = snapshot.lifetime();
        if (this.lifetime < 1 || this.lifetime > MAX_TICKS || samples.length != (this.lifetime * STEPS + 1) * 7)
            throw new IllegalArgumentException("Invalid shard path length");
        for (int step = 0; step <= this.lifetime * STEPS; step++) {
            int at = step * 7;
            for (int i = 0; i < 7; i++) if (!Float.isFinite(samples[at + i])) throw new IllegalArgumentException("Non-finite shard path");
            if (Math.abs(samples[at]) > 2048 || Math.abs(samples[at + 1]) > 2048 || Math.abs(samples[at + 2]) > 2048) throw new IllegalArgumentException("Unbounded shard path");
            this.positions[step] = start.m_82520_(samples[at], samples[at + 1], samples[at + 2]);
            Quaternionf rotation = new Quaternionf(samples[at + 3], samples[at + 4], samples[at + 5], samples[at + 6]);
            if (rotation.lengthSquared() < 0.9F || rotation.lengthSquared() > 1.1F) throw new IllegalArgumentException("Invalid shard rotation");
            this.rotations[step] = rotation.normalize();
        }
        this.fill(this.lifetime * STEPS + 1, this.positions[this.lifetime * STEPS], this.rotations[this.lifetime * STEPS]);
        this.visible = true;
        this.settled = snapshot.settled();
    }

    public PortalShardTrajectory(Vec3 start, Vec3 velocity, int seed, Terrain terrain) {
        this.positions[0] = start;
        this.rotations[0] = new Quaternionf();
        AABB startBox = this.bounds(start, this.rotations[0], 1.0);
        // Starting inside terrain yields an invisible one-tick path parked at start.
        if (intersects(startBox, terrain.boxes(startBox.m_82400_(0.001)))) {
            this.lifetime = 1;
            this.fill(1, start, this.rotations[0]);
            this.visible = false;
            this.settled = false;
            return;
        }
        Vec3 momentum = velocity;
        boolean settledDown = false;
        boolean landed = false;
        // Seed bits 0, 1 and 2 pick the signs of yaw, pitch and roll: seed 5 gives -3.2, 4.2 and
        // -2.6 degrees per tick, or -0.8, 1.05 and -0.65 per step after scaling by DT.
        float yaw = (seed & 1) == 0 ? 3.2F : -3.2F;
        float pitch = (seed & 2) == 0 ? 4.2F : -4.2F;
        float roll = (seed & 4) == 0 ? 2.6F : -2.6F;
        for (int step = 1; step <= MAX_STEPS; step++) {
            float progress = (float) (step * DT);
            float scale = PortalShardMotion.scale(progress);
            Vec3 previous = this.positions[step - 1];
            Quaternionf oldRotation = this.rotations[step - 1];
            double oldSize = PortalShardMotion.scale((float) ((step - 1) * DT));
            AABB oldBox = this.bounds(previous, oldRotation, oldSize);
            momentum = momentum.m_82520_(0.0, -0.01625, 0.0);
            Vec3 delta = momentum.m_82490_(DT);
            float spin = settledDown ? 0.0F : (float) DT;
            Quaternionf newRotation = new Quaternionf(oldRotation).rotateYXZ((float) Math.toRadians(yaw * spin), (float) Math.toRadians(pitch * spin), (float) Math.toRadians(roll * spin)).normalize();
            if (settledDown) {
                newRotation.set(oldRotation).slerp(new Quaternionf(), 0.1125F).normalize();
                if (Math.abs(newRotation.w) > 0.99995F) newRotation.identity();
            }
            AABB newBox = this.bounds(previous, newRotation, scale);
            // Angle between the two rotations; the absolute dot product makes q and -q count as
            // equal.
            double sweep = 2.0 * Math.acos(Math.min(1.0F, Math.abs(oldRotation.dot(newRotation))));
            // Margin for corners bulging out while the cube turns: the half-diagonal sqrt(3) *
            // size / 2 times the squared angle over 8, plus a small floor; an unchanged rotation
            // needs none.
            double rotationGuard = oldRotation.equals(newRotation) ? 0.0 : Math.sqrt(3.0) * oldSize * 0.5 * sweep * sweep / 8.0 + 1.0E-5;
            AABB guard = oldBox.m_82367_(newBox).m_82400_(rotationGuard);
            // One query covers the turn, the move along delta and 0.15 more, and serves both the
            // overlap check and the sweep below.
            List<AABB> guardTerrain = terrain.boxes(guard.m_82369_(delta).m_82400_(0.15));
            // After the first two steps a cube already overlapping terrain counts as wedged and
            // stays at its previous pose; at step 10 the lifetime becomes ceil(9 * 0.25) = 3
            // ticks.
            if (step > 2 && intersects(oldBox, guardTerrain)) {
                this.lifetime = Math.min(MAX_TICKS, Math.max(1, (int) Math.ceil((step - 1) * DT)));
                landed = true;
                this.fill(step, previous, oldRotation);
                break;
            }
            Vec3 correction = Vec3.f_82478_;
            boolean flushPoint = true;
            // If the turning cube would touch terrain, the turn is skipped this step and the move
            // is replaced by a small separating push when one is found.
            if (intersects(guard, guardTerrain)) {
                // Find the smallest push along one axis that clears each overlapping block.
                for (AABB block : guardTerrain) {
                    if (!intersects(guard, List.of(block))) continue;
                    double bestWidth = Double.POSITIVE_INFINITY; int bestAxis = -1; double direction = 0;
                    for (int axis = 0; axis < 3; axis++) {
                        double shardMin = axis == 0 ? oldBox.f_82288_ : axis == 1 ? oldBox.f_82289_ : oldBox.f_82290_;
                        double shardMax = axis == 0 ? oldBox.f_82291_ : axis == 1 ? oldBox.f_82292_ : oldBox.f_82293_;
                        double guardMin = axis == 0 ? guard.f_82288_ : axis == 1 ? guard.f_82289_ : guard.f_82290_;
                        double guardMax = axis == 0 ? guard.f_82291_ : axis == 1 ? guard.f_82292_ : guard.f_82293_;
                        double blockMin = axis == 0 ? block.f_82288_ : axis == 1 ? block.f_82289_ : block.f_82290_;
                        double blockMax = axis == 0 ? block.f_82291_ : axis == 1 ? block.f_82292_ : block.f_82293_;
                        // A push is considered only on an axis where the shard already lies beyond
                        // a block face, and moves guard's far side 0.0002 past it: block top 64,
                        // shard bottom 64 and guard bottom 63.99 give +0.0102.
                        double gap = shardMin >= blockMax - EPS ? blockMax - guardMin + 0.0002
                            : shardMax <= blockMin + EPS ? blockMin - guardMax - 0.0002 : Double.POSITIVE_INFINITY;
                        if (Math.abs(gap) < bestWidth) { bestWidth = Math.abs(gap); bestAxis = axis; direction = gap; }
                    }
                    // No usable axis, or a push above 0.15, leaves delta as the momentum move.
                    if (bestAxis < 0 || bestWidth > 0.15) { flushPoint = false; break; }
                    double previousDirection = bestAxis == 0 ? correction.f_82479_ : bestAxis == 1 ? correction.f_82480_ : correction.f_82481_;
                    // Opposite pushes on one axis cannot both be met, so the push is abandoned.
                    if (previousDirection * direction < 0) { flushPoint = false; break; }
                    // Per axis the largest push is kept, since it also clears the smaller
                    // overlaps.
                    if (Math.abs(direction) > Math.abs(previousDirection)) correction = bestAxis == 0 ? new Vec3(direction, correction.f_82480_, correction.f_82481_)
                        : bestAxis == 1 ? new Vec3(correction.f_82479_, direction, correction.f_82481_) : new Vec3(correction.f_82479_, correction.f_82480_, direction);
                }
                newRotation = new Quaternionf(oldRotation);
                guard = oldBox;
                if (flushPoint && correction.m_82556_() > 0.0) delta = correction;
            }
            double time = 1.0;
            int flushAxis = -1;
            for (AABB block : guardTerrain) {
                Hit hit = sweep(guard, delta, block);
                // Earliest contact wins; through <=, a later block at an equal time sets the axis.
                if (hit.axis >= 0 && hit.time <= time) { time = hit.time; flushAxis = hit.axis; }
            }
            if (flushAxis >= 0) {
                // Stops 0.0001 blocks short along the path, never behind the start: delta length
                // 0.5 and time 0.6 give 0.5998 of delta.
                double safe = Math.max(0.0, time - 0.0001 / Math.max(1.0E-5, delta.m_82553_()));
                this.positions[step] = previous.m_82549_(delta.m_82490_(safe));
                // A vertical contact while not rising lands the cube; step 37 gives ceil(9.25) =
                // 10 ticks.
                if (flushAxis == 1 && momentum.f_82480_ <= 0) {
                    this.rotations[step] = newRotation;
                    this.lifetime = Math.min(MAX_TICKS, Math.max(1, (int) Math.ceil(step * DT)));
                    landed = true;
                    this.fill(step + 1, this.positions[step], newRotation);
                    break;
                }
                // A vertical contact while rising halves the speed and turns it downward; a side
                // contact reverses both horizontal parts at 0.15 strength and forces a fall of at
                // least 0.15, so (0.4, 0.1, -0.2) becomes (-0.06, -0.15, 0.03).
                momentum = flushAxis == 1 ? new Vec3(momentum.f_82479_ * 0.5, -Math.abs(momentum.f_82480_) * 0.5, momentum.f_82481_ * 0.5)
                    : new Vec3(momentum.f_82479_ * -0.15, Math.min(momentum.f_82480_, -0.15), momentum.f_82481_ * -0.15);
            } else {
                this.positions[step] = previous.m_82549_(delta);
            }
            this.rotations[step] = newRotation;
            if (step >= MAX_STEPS) {
                this.lifetime = MAX_TICKS;
                landed = false;
                this.fill(step + 1, this.positions[step], this.rotations[step]);
                break;
            }
        }
        this.visible = true;
        this.settled = landed;
    }

    /**
     * Every padded slot shares the same position and rotation objects.
     */
    private void fill(int from, Vec3 position, Quaternionf rotation) {
        for (int step = from; step < this.positions.length; step++) {
            this.positions[step] = position;
            this.rotations[step] = rotation;
        }
    }

    /**
     * Rewrites the tail so the cube eases onto the landing block; on arrival it marks the path
     * settled and returns true, while the first obstruction stops it there, clears settled and
     * returns false. A null landing only clears settled.
     */
    public boolean align(BlockPos landing, Terrain terrain) {
        if (landing == null) { this.settled = false; return false; }
        Vec3 target = Vec3.m_82512_(landing);
        // Starts 12 samples before the current end, kept within 1..148: lifetime 10 gives step 28.
        int startStep = Math.min(148, Math.max(1, Math.round(this.lifetime * STEPS) - 12));
        Vec3 serverStart = this.positions[startStep] != null ? this.positions[startStep] : target;
        double drop = serverStart.m_82554_(target);
        int stepsLeft = MAX_STEPS - startStep;
        if (stepsLeft <= 3) {
            startStep = Math.max(1, 148);
            serverStart = this.positions[startStep] != null ? this.positions[startStep] : serverStart;
            drop = serverStart.m_82554_(target);
            stepsLeft = MAX_STEPS - startStep;
        }
        // About 0.6 blocks per step, at least 2 and never past MAX_STEPS: a 5-block drop takes
        // ceil(8.33) = 9 steps, arriving at step 37.
        int duration = Math.max(3, (int) Math.ceil(drop / 0.6));
        duration = Math.min(duration, stepsLeft);
        duration = Math.max(2, duration);
        int arrivalStep = startStep + duration;
        Quaternionf startRotation = new Quaternionf(this.rotations[startStep] != null ? this.rotations[startStep] : new Quaternionf());
        for (int step = startStep + 1; step <= arrivalStep; step++) {
            float alpha = (float) (step - startStep) / duration;
            double groundX = serverStart.f_82479_ + (target.f_82479_ - serverStart.f_82479_) * alpha;
            double groundZ = serverStart.f_82481_ + (target.f_82481_ - serverStart.f_82481_) * alpha;
            // x and z move linearly while height follows alpha squared, so the drop speeds up near
            // the end.
            double dropY = alpha * alpha;
            double groundY = serverStart.f_82480_ + (target.f_82480_ - serverStart.f_82480_) * dropY;
            Vec3 previous = this.positions[step - 1];
            Vec3 candidate = new Vec3(groundX, groundY, groundZ);
            Vec3 delta = candidate.m_82546_(previous);
            Quaternionf oldRotation = this.rotations[step - 1];
            // Reaches the identity rotation at alpha 2/3 and holds it.
            Quaternionf newRotation = new Quaternionf(startRotation).slerp(new Quaternionf(), Math.min(1.0F, alpha * 1.5F)).normalize();
            AABB oldBox = this.bounds(previous, oldRotation, 1.0);
            AABB newBox = this.bounds(previous, newRotation, 1.0);
            double sweep = 2.0 * Math.acos(Math.min(1.0F, Math.abs(oldRotation.dot(newRotation))));
            double rotationGuard = oldRotation.equals(newRotation) ? 0.0 : Math.sqrt(3.0) * 0.5 * sweep * sweep / 8.0 + 1.0E-5;
            AABB guard = oldBox.m_82367_(newBox).m_82400_(rotationGuard);
            // Unlike the simulation, the cube is checked at size 1.0 with only a 0.001 pad.
            List<AABB> obstacles = terrain.boxes(guard.m_82369_(delta).m_82400_(0.001));
            double time = 1.0; boolean hit = intersects(guard, obstacles);
            if (!hit) for (AABB block : obstacles) {
                Hit contact = sweep(guard, delta, block);
                // A contact at the very end of the move doesn't count, so resting flush on the
                // target is allowed.
                if (contact.axis >= 0 && contact.time < 0.9999999) { time = Math.min(time, contact.time); hit = true; }
            }
            if (hit) {
                // An existing overlap keeps the cube in place; otherwise it stops 0.0001 blocks
                // short.
                double safe = intersects(guard, obstacles) ? 0
                    : Math.max(0.0, time - 0.0001 / Math.max(1.0E-5, delta.m_82553_()));
                this.positions[step] = previous.m_82549_(delta.m_82490_(safe));
                this.rotations[step] = new Quaternionf(oldRotation);
                // Step 30 gives ceil(7.5) = 8 ticks.
                this.lifetime = Math.max(1, (int) Math.ceil(step * DT));
                this.fill(step + 1, this.positions[step], this.rotations[step]);
                this.settled = false;
                return false;
            }
            this.positions[step] = candidate;
            this.rotations[step] = newRotation;
        }
        this.positions[arrivalStep] = target;
        this.rotations[arrivalStep] = new Quaternionf();
        this.lifetime = Math.min(MAX_TICKS, Math.max(1, (int) Math.ceil(arrivalStep * DT)));
        this.fill(arrivalStep + 1, target, new Quaternionf());
        this.settled = true;
        return true;
    }

    /**
     * Linear blend of the two samples around tick * STEPS, clamped to the arrays: tick 2.3 reads
     * samples 9 and 10 with weight 0.2.
     */
    public Vec3 position(float tick) {
        float quarter = Math.max(0.0F, Math.min(this.positions.length - 1, tick * STEPS));
        int low = (int) quarter, high = Math.min(low + 1, this.positions.length - 1);
        return this.positions[low].m_165921_(this.positions[high], quarter - low);
    }

    /**
     * Same lookup with a spherical blend, written into and returned as the caller's quaternion.
     */
    public Quaternionf rotation(float tick, Quaternionf rotation) {
        float quarter = Math.max(0.0F, Math.min(this.rotations.length - 1, tick * STEPS));
        int low = (int) quarter, high = Math.min(low + 1, this.rotations.length - 1);
        return rotation.set(this.rotations[low]).slerp(this.rotations[high], quarter - low).normalize();
    }

    // Axis-aligned box enclosing a cube of the given size under the rotation.
    public AABB bounds(Vec3 position, Quaternionf rotation, double scale) {
        rotation.get(this.matrix);
        double half = scale * 0.5;
        // Each half-extent sums the absolute entries of one matrix row, the rotated cube's reach
        // along that world axis: identity at scale 1 gives ±0.5, and a 45-degree yaw widens x and
        // z to about ±0.707.
        double x = half * (Math.abs(this.matrix.m00()) + Math.abs(this.matrix.m10()) + Math.abs(this.matrix.m20()));
        double y = half * (Math.abs(this.matrix.m01()) + Math.abs(this.matrix.m11()) + Math.abs(this.matrix.m21()));
        double z = half * (Math.abs(this.matrix.m02()) + Math.abs(this.matrix.m12()) + Math.abs(this.matrix.m22()));
        return new AABB(position.f_82479_ - x, position.f_82480_ - y, position.f_82481_ - z, position.f_82479_ + x, position.f_82480_ + y, position.f_82481_ + z);
    }

    /**
     * Overlap must exceed EPS on every axis, so shared faces don't count; an empty list never
     * intersects.
     */
    public static boolean intersects(AABB box, List<AABB> terrain) {
        for (AABB other : terrain) if (box.f_82288_ < other.f_82291_ - EPS && box.f_82291_ > other.f_82288_ + EPS
            && box.f_82289_ < other.f_82292_ - EPS && box.f_82292_ > other.f_82289_ + EPS
            && box.f_82290_ < other.f_82293_ - EPS && box.f_82293_ > other.f_82290_ + EPS) return true;
        return false;
    }

    /**
     * time is the fraction of delta at first contact and axis is 0 to 2, or -1 with time 1 for no
     * contact.
     */
    private record Hit(double time, int axis) {}

    /**
     * Slab test of a box moving by delta against a still box; the axis entered last is the face
     * struck.
     */
    private static Hit sweep(AABB box, Vec3 delta, AABB other) {
        double entry = 0, exit = 1; int axis = -1;
        for (int a = 0; a < 3; a++) {
            double min = a == 0 ? box.f_82288_ : a == 1 ? box.f_82289_ : box.f_82290_;
            double max = a == 0 ? box.f_82291_ : a == 1 ? box.f_82292_ : box.f_82293_;
            double otherMin = a == 0 ? other.f_82288_ : a == 1 ? other.f_82289_ : other.f_82290_;
            double otherMax = a == 0 ? other.f_82291_ : a == 1 ? other.f_82292_ : other.f_82293_;
            double move = a == 0 ? delta.f_82479_ : a == 1 ? delta.f_82480_ : delta.f_82481_;
            // Without motion on this axis, only boxes already overlapping on it can meet.
            if (Math.abs(move) < 1.0E-12) {
                if (max <= otherMin + EPS || min >= otherMax - EPS) return new Hit(1, -1);
                continue;
            }
            double near = (otherMin - max) / move, far = (otherMax - min) / move;
            double lower = Math.min(near, far), upper = Math.max(near, far);
            if (lower >= entry) { entry = lower; axis = a; }
            exit = Math.min(exit, upper);
            // Disjoint slab intervals, or boxes already separating, mean no contact.
            if (entry > exit || exit <= EPS) return new Hit(1, -1);
        }
        // Boxes overlapping on every axis leave axis at -1 and report no contact; both callers
        // test overlap with intersects first.
        return entry >= 0 && entry <= 1 && axis >= 0 ? new Hit(entry, axis) : new Hit(1, -1);
    }
}
