/*
 * Reads a fixed-size tentacle animation of 26 chained bones and 174 keys once, when the class
 * initializes, checking every field, then samples it into world-space bone positions and
 * rotations. Each bone record is seven floats: a quaternion in slots 0 to 3 and a position in
 * slots 4 to 6. sample interpolates between the two keys around a time and walks the chain from
 * root to tip. fitSmallFrame can then squeeze that result into a small frame, and visible reports
 * whether the tentacle shows at a given age in ticks.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Keyframed portal tentacle animation loaded from a bundled binary resource. */
public final class McsmPortalAnimation {
    private static final int BONES = 26;
    private static final int KEYS = 174;
    private static final float[] times = new float[KEYS];
    private static final float[] rest = new float[BONES * 7];
    private static final float[] values = new float[KEYS * BONES * 7];
    private static final int[] parents = new int[BONES];
    private static final float[] deltaScales = new float[BONES];
    private static float[] visibleTimes;
    private static boolean[] visibility;
    /**
     * Root record from the file; sample reads only its position slots, for bone 0.
     */
    private static final float[] mover = new float[7];

    static {
        // Any failure is rethrown as ExceptionInInitializerError, so a missing or malformed
        // resource makes the class unusable instead of leaving it with partial data.
        try (InputStream raw = McsmPortalAnimation.class.getResourceAsStream(
                "/assets/cwsmoptimizations/animations/portal_tentacle.cwsa")) {
            if (raw == null) throw new IOException("Missing converted portal animation");
            DataInputStream in = new DataInputStream(new BufferedInputStream(raw));
            // The header must hold the expected magic value, a 6 second duration and the same bone
            // and key counts, so the fixed arrays above match the data exactly.
            if (in.readInt() != 0x43575341 || in.readFloat() != 6F
                    || in.readInt() != BONES || in.readInt() != KEYS) throw new IOException("Wrong animation header");
            for (int c = 0; c < 7; c++) mover[c] = finite(in.readFloat());
            for (int b = 0; b < BONES; b++) {
                parents[b] = in.readInt();
                // Each bone's parent must be the one before it, which lets sample handle bones in
                // index order with the parent already placed.
                if (parents[b] != b - 1) throw new IOException("Unexpected source bone hierarchy");
                for (int c = 0; c < 7; c++) rest[b * 7 + c] = finite(in.readFloat());
            }
            for (int k = 0; k < KEYS; k++) {
                times[k] = finite(in.readFloat());
                // Strictly rising times keep the binary search in sample valid.
                if (k > 0 && times[k] <= times[k - 1]) throw new IOException("Unordered pose keys");
                for (int c = 0; c < BONES * 7; c++) values[k * BONES * 7 + c] = finite(in.readFloat());
            }
            if (times[0] != 0F || times[KEYS - 1] != 6F) throw new IOException("Invalid animation range");
            // Ratio between each bone's rest offset length and its key-0 offset length; for
            // example, 2 and 4 give 0.5. Near-zero key offsets use 1, and bone 0 keeps 0 because
            // sample handles it separately.
            for (int b = 1; b < BONES; b++) {
                float sourceLength = new Vector3f(rest[b * 7 + 4], rest[b * 7 + 5], rest[b * 7 + 6]).length();
                float referenceLength = new Vector3f(values[b * 7 + 4],
                        values[b * 7 + 5], values[b * 7 + 6]).length();
                deltaScales[b] = referenceLength > 0.0001F ? sourceLength / referenceLength : 1F;
            }
            int count = in.readInt();
            // Exactly three visibility keys are allowed, and no bytes may follow them.
            if (count != 3) throw new IOException("Invalid visibility keys");
            visibleTimes = new float[count];
            visibility = new boolean[count];
            for (int k = 0; k < count; k++) { visibleTimes[k] = finite(in.readFloat()); visibility[k] = in.readBoolean(); }
            if (in.read() != -1) throw new IOException("Trailing animation bytes");
        } catch (IOException e) { throw new ExceptionInInitializerError(e); }
    }

    private static float finite(float f) throws IOException {
        if (!Float.isFinite(f)) throw new IOException("Non-finite key");
        return f;
    }

    public static int keyCount() { return KEYS; }
    public static int boneCount() { return BONES; }
    public static float keyTime(int key) { return times[key]; }

    /**
     * Flat index: key first, then bone, then the seven components.
     */
    public static float raw(int key, int bone, int component) {
        return values[(key * BONES + bone) * 7 + component];
    }

    /**
     * Age is in ticks at 20 per second, and outside [0, 6) seconds the tentacle is hidden.
     * Otherwise the last key whose time is not after the age decides, and key 0 also covers any
     * time before visibleTimes[1].
     */
    public static boolean visible(float age) {
        float seconds = age / 20F;
        if (seconds < 0F || seconds >= 6F) return false;
        int key = 0;
        while (key + 1 < visibleTimes.length && seconds >= visibleTimes[key + 1]) key++;
        return visibility[key];
    }

    /**
     * Holds the world-space result for each bone plus scratch values reused by sample and
     * fitSmallFrame, so repeated calls allocate nothing.
     */
    public static final class Pose {
        public final Vector3f[] points = new Vector3f[BONES];
        public final Quaternionf[] rotations = new Quaternionf[BONES];
        private final Quaternionf local = new Quaternionf();
        private final Vector3f offset = new Vector3f();
        private final Vector3f fittedDirection = new Vector3f();
        public Pose() { for (int b = 0; b < BONES; b++) { points[b] = new Vector3f(); rotations[b] = new Quaternionf(); } }
    }

    /**
     * Clamps the time to 0 to 6 seconds, then binary searches so that times[low] <= seconds <
     * times[high]. At exactly 6 s, low becomes KEYS - 2 and alpha becomes 1; at 0 s, low is 0,
     * high is 1 and alpha is 0.
     */
    public static void sample(float age, float ignoredLegacyLength, Pose output) {
        float seconds = Math.max(0F, Math.min(6F, age / 20F));
        int low = 0, high = KEYS - 1;
        while (low + 1 < high) {
            int middle = low + high >>> 1;
            if (times[middle] <= seconds) low = middle; else high = middle;
        }
        float alpha = Math.max(0F, Math.min(1F, (seconds - times[low]) / (times[high] - times[low])));
        for (int bone = 0; bone < BONES; bone++) {
            int a = (low * BONES + bone) * 7, b = (high * BONES + bone) * 7;
            output.local.set(values[a], values[a + 1], values[a + 2], values[a + 3]);
            // rotations[bone] briefly holds the high key's rotation as the slerp target; it is
            // overwritten below once local has been computed.
            output.rotations[bone].set(values[b], values[b + 1], values[b + 2], values[b + 3]);
            output.local.slerp(output.rotations[bone], alpha).normalize();
            // Position delta relative to the first key, scaled onto the source rest offsets below.
            float x = lerp(values[a + 4], values[b + 4], alpha) - values[bone * 7 + 4];
            float y = lerp(values[a + 5], values[b + 5], alpha) - values[bone * 7 + 5];
            float z = lerp(values[a + 6], values[b + 6], alpha) - values[bone * 7 + 6];
            if (bone == 0) {
                // The root sits at the file's root position shifted down by 2.5, with its motion
                // scaled by 0.01.
                output.points[0].set(mover[4] + x * 0.01F, mover[5] - 2.5F + y * 0.01F, mover[6] + z * 0.01F);
                output.rotations[0].set(output.local);
            } else {
                float deltaScale = deltaScales[bone];
                // A child's offset starts from the rest pose plus the scaled delta, is turned by
                // the parent's world rotation and is added to the parent's point; its world
                // rotation is the parent's times its local one.
                output.offset.set(rest[bone * 7 + 4] + x * deltaScale,
                        rest[bone * 7 + 5] + y * deltaScale,
                        rest[bone * 7 + 6] + z * deltaScale);
                output.rotations[parents[bone]].transform(output.offset);
                output.points[bone].set(output.points[parents[bone]]).add(output.offset);
                output.rotations[bone].set(output.rotations[parents[bone]]).mul(output.local).normalize();
            }
        }
    }

    private static float lerp(float a, float b, float fraction) { return a + (b - a) * fraction; }

    public static void fitSmallFrame(Pose pose, double halfWidth, double halfHeight) {
        // Frames with half-extents of at least 2 wide or 2.5 high are left alone. Half-extents of
        // 1 and 1.5 map to a scale of 1; 0.5 and 1 give 2/3 and 0.75.
        if (halfWidth >= 2D || halfHeight >= 2.5D) return;
        float sx = (float)((halfWidth + 0.5D) / 1.5D);
        float sy = (float)((halfHeight + 0.5D) / 2D);
        if (sx == 1F && sy == 1F) return;
        Vector3f from = pose.offset, to = pose.fittedDirection;
        for (int bone = 1; bone < BONES - 1; bone++) {
            from.set(pose.points[bone + 1]).sub(pose.points[bone]);
            if (from.lengthSquared() < 1.0e-8F) continue;
            // Each inner bone's rotation is pre-multiplied by the turn from its segment's
            // direction to the scaled direction, so it follows the squashed chain. This has to run
            // before the points are scaled, since it reads the unscaled segments; bone 0 and the
            // last bone keep their rotations.
            to.set(from.x * sx, from.y * sy, from.z).normalize();
            from.normalize();
            pose.local.rotationTo(from, to).mul(pose.rotations[bone]);
            pose.rotations[bone].set(pose.local).normalize();
        }
        // Only x and y are scaled; z is left as it is.
        for (Vector3f point : pose.points) { point.x *= sx; point.y *= sy; }
    }

    private McsmPortalAnimation() {}
}
