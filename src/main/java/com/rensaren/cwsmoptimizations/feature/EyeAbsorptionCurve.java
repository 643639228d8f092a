/*
 * Pure math for pulling eye clusters inward: a distance fraction, a smooth scale curve and a
 * capped approach speed.
 */
package com.rensaren.cwsmoptimizations.feature;

/** Pure easing contract: zero relocation at the bounded finish radius, one at start. */
public final class EyeAbsorptionCurve
{
    public static final double FINISH_DISTANCE = 0.04D;
    public static final double CONSUME_RADIUS = 0.02D;

    public static double fraction(double distance, double radius)
    {
        if (!Double.isFinite(distance) || !Double.isFinite(radius)) return 1.0D;
        // finish always comes out as 0.04, because the second term is at least 0.6; distance 2.52
        // at radius 5 gives 2.48/4.96 = 0.5.
        double finish = Math.min(FINISH_DISTANCE, Math.max(1.0D, radius) * 0.60D);
        return Math.max(0.0D, Math.min(1.0D, (distance - finish) / (Math.max(1.0D, radius) - finish)));
    }

    public static float scale(double fraction)
    {
        double t = Math.sqrt(Math.max(0.0D, Math.min(1.0D, Double.isFinite(fraction) ? fraction : 1.0D)));
        // Applies smootherstep to the square root of the fraction; a fraction of 0.25 gives t 0.5
        // and a scale of 0.5.
        return (float) (t * t * t * (t * (t * 6.0D - 15.0D) + 10.0D));
    }

    public static double speed(double distance, double nativeSpeed)
    {
        if (!Double.isFinite(distance) || !Double.isFinite(nativeSpeed) || distance <= 0.0D) return 0.0D;
        // Distance 1 with a native speed of 0.5 yields min(1, 0.5, 0.22) = 0.22.
        return Math.min(distance, Math.min(Math.max(0.0D, nativeSpeed), distance * 0.20D + CONSUME_RADIUS));
    }

    private EyeAbsorptionCurve() {}
}
