// Stand-in for Minecraft's math helpers (net.minecraft.util.Mth): only the members this mod calls.
package net.minecraft.util;

public class Mth {
	// sin
	public static float m_14031_(float a) {
		return (float) Math.sin(a);
	}

	// cos
	public static float m_14089_(float a) {
		return (float) Math.cos(a);
	}

	// sqrt
	public static float m_14116_(float v) {
		return (float) Math.sqrt(v);
	}

	// floor(float)
	public static int m_14143_(float v) {
		return (int) Math.floor(v);
	}

	// floor(double)
	public static int m_14107_(double v) {
		return (int) Math.floor(v);
	}

	// ceil(float)
	public static int m_14167_(float v) {
		return (int) Math.ceil(v);
	}

	// ceil(double)
	public static int m_14165_(double v) {
		return (int) Math.ceil(v);
	}

	// clamp(float)
	public static float m_14036_(float v, float min, float max) {
		return v < min ? min : Math.min(v, max);
	}

	// clamp(double)
	public static double m_14008_(double v, double min, double max) {
		return v < min ? min : Math.min(v, max);
	}

	// lerp(float)
	public static float m_14179_(float t, float a, float b) {
		return a + t * (b - a);
	}

	// lerp(double)
	public static double m_14139_(double t, double a, double b) {
		return a + t * (b - a);
	}

	// wrapDegrees: into [-180, 180)
	public static float m_14177_(float deg) {
		float d = deg % 360.0F;
		if (d >= 180.0F) d -= 360.0F;
		if (d < -180.0F) d += 360.0F;
		return d;
	}

	// rotLerp: lerp along the shorter way round
	public static float m_14189_(float t, float a, float b) {
		return a + t * m_14177_(b - a);
	}
}
