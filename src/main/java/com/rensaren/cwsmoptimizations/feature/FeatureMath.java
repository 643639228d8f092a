/*
 * Float helpers that map inputs into the 0 to 1 range, where a non-finite result becomes 0.
 */
package com.rensaren.cwsmoptimizations.feature;

public final class FeatureMath
{
    private FeatureMath()
    {
    }

    public static float clamp(
            float v)
    {
        return Float.isFinite(v)
                ? Math.max(0.0F, Math.min(1.0F, v))
                : 0.0F;
    }

    public static float smooth(
            float from,
            float to,
            float v)
    {
        // Smoothstep between from and to. For example, from 0 to 10 with v 5 gives t 0.5 and a
        // result of 0.5. Equal bounds divide by zero, and the result collapses to 0 or 1.
        float t = clamp((v - from) / (to - from));
        return t * t * (3.0F - 2.0F * t);
    }

    public static float severity(
            double sicknessAmount,
            double remainingMaximum)
    {
        // Only a negative amount counts as lost. For example, -5 with remaining 15 gives 5/20 =
        // 0.25.
        double lost = Math.max(0.0, -sicknessAmount);
        double original = remainingMaximum + lost;

        return Double.isFinite(original) && original > 0.0
                ? clamp((float)(lost / original))
                : 0.0F;
    }

    public static float progress(
            long now,
            long start,
            int duration,
            float partial)
    {
        return clamp((now - start + partial)
                / Math.max(1, duration));
    }
}
