/*
 * Times a tentacle's reach by age and turns that reach into a position, straight for exit paths
 * and arched for entry paths.
 */
package com.rensaren.cwsmoptimizations.feature;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class PortalTentaclePath {
    public static final int ENTRY = 12, EXTENDED = 30, RETRACT = 91, IMPACT = RETRACT, DURATION = 120;

    /**
     * Smoothstep 3v² - 2v³ on the input limited to 0..1.
     */
    private static float smooth(float value) {
        value = Mth.m_14036_(value, 0.0F, 1.0F);
        return value * value * (3.0F - 2.0F * value);
    }

    public static float extent(float age, boolean exit) {
        // Entry paths grow over ages 0..12 and exit paths over 12..30; age 6 on entry gives 0.5.
        float result = smooth((age - (exit ? ENTRY : 0)) / (exit ? EXTENDED - ENTRY : ENTRY));
        // Both shrink to 0 between ages 91 and 120.
        if (age > RETRACT) result *= 1.0F - smooth((age - RETRACT) / (DURATION - RETRACT));
        return result;
    }

    public static Vec3 point(Vec3 fixed, Vec3 moving, double extent, boolean exit) {
        return exit ? fixed.m_165921_(moving, extent) : point(fixed, moving, extent);
    }

    public static Vec3 point(Vec3 entry, Vec3 impact, double extent) {
        Vec3 chord = impact.m_82546_(entry);
        Vec3 side = new Vec3(-chord.f_82481_, 0.0, chord.f_82479_).m_82541_();
        // The bulge peaks at half reach and vanishes at the ends: a 50-block chord bends 2
        // sideways and 3 up, capped at 4 and 6.
        double arc = Math.sin(extent * Math.PI);
        double distance = chord.m_82553_();
        return entry.m_82549_(chord.m_82490_(extent)).m_82549_(side.m_82490_(arc * Math.min(4.0, distance * 0.04)))
            .m_82520_(0.0, arc * Math.min(6.0, distance * 0.06), 0.0);
    }

    private PortalTentaclePath() {}
}
