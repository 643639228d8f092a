package com.rensaren.cwsmoptimizations.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

/**
 * Analytic motion for portal shards: an outward, radially jittered launch that rises and falls
 * under gravity until it reaches a floor height, then stays there.
 */
public final class PortalShardMotion {
    /**
     * Upper bound, in ticks, on the elapsed time position accepts.
     */
    public static final int LIFE = 240;
    private static final double GRAVITY = 0.065D;

    /**
     * Computes a deterministic launch velocity along the outward normal, pushed away from the
     * portal center and upward, with a hash-based jitter.
     * @param block Source frame cell; must not be null.
     * @param center Active portal center.
     * @param outward Portal normal; it is normalized before use.
     * @param seed Seed mixed into the jitter hash.
     * @return Launch velocity for the shard.
     */
    public static Vec3 velocity(BlockPos block, Vec3 center, Vec3 outward, int seed) {
        // Multiplication binds tighter than xor, so only the seed is scaled before it is mixed
        // with the packed position.
        long bits = block.m_121878_() ^ (long) seed * -7046029254386353131L;
        bits ^= bits >>> 33;
        bits *= -49064778989728563L;
        bits ^= bits >>> 33;
        // The low 16 bits are mapped to 0..1. For example, 0xFFFF gives 1.0.
        double jitter = (bits & 0xFFFFL) / 65_535.0D;
        Vec3 radial = Vec3.m_82512_(block).m_82546_(center).m_82541_();
        // All three speeds scale with the same jitter: outward 0.28..0.44, radial 0.14..0.22,
        // upward 0.22..0.34 per tick.
        return outward.m_82541_().m_82490_(0.28D + 0.16D * jitter).m_82549_(radial.m_82490_(0.14D + 0.08D * jitter)).m_82520_(0.0D, 0.22D + 0.12D * jitter, 0.0D);
    }

    /**
     * Takes the later root. 0.13 is 4 x 0.0325 and GRAVITY is 2 x 0.0325. With v.y 0.22 and two
     * blocks above the floor, (0.22 + sqrt(0.3084)) / 0.065 is about 11.9 ticks. A floor above the
     * origin counts as level with it.
     */
    public static double landing(Vec3 origin, Vec3 velocity, double floor) {
        if (!Double.isFinite(floor)) return Double.POSITIVE_INFINITY;
        // Solve origin.y + v.y*t - 0.0325*t^2 = floor
        return (velocity.f_82480_ + Math.sqrt(velocity.f_82480_ * velocity.f_82480_ + 0.13D * Math.max(0.0D, origin.f_82480_ - floor))) / GRAVITY;
    }

    /**
     * Evaluates the parabolic motion, held at the floor once it is reached.
     * @param origin Source center.
     * @param velocity Scatter velocity; a downward Y suppresses rising.
     * @param floor Settlement height; a non-finite floor is never reached.
     * @param elapsed Age in ticks, clamped to 0..LIFE.
     * @return World-space position held at the floor once the parabola reaches it.
     */
    public static Vec3 position(Vec3 origin, Vec3 velocity, double floor, float elapsed) {
        double t = Math.max(0.0F, Math.min(LIFE, elapsed));
        double hit = landing(origin, velocity, floor);
        if (t <= hit) return origin.m_82549_(velocity.m_82490_(t)).m_82520_(0.0D, -0.0325D * t * t, 0.0D);
        // After landing, horizontal drift stops at the landing tick and Y stays at the floor.
        return new Vec3(origin.f_82479_ + velocity.f_82479_ * hit, floor, origin.f_82481_ + velocity.f_82481_ * hit);
    }

    public static float scale(float elapsed) {
        return 1.0F;
    }

    /**
     * Tumble weight that fades out after landing.
     * @param origin Source used to find landing tick.
     * @param velocity Matching scatter velocity.
     * @param floor Matching settlement height.
     * @param elapsed Shard age in ticks.
     * @return Blend factor in [0,1]; zero is reached twelve ticks after landing.
     */
    public static float tumble(Vec3 origin, Vec3 velocity, double floor, float elapsed) {
        // Stays 1 until landing, then falls linearly. Six ticks after landing gives 0.5.
        return (float) Math.max(0.0D, Math.min(1.0D, 1.0D - (elapsed - landing(origin, velocity, floor)) / 12.0D));
    }

    private PortalShardMotion() {}
}
