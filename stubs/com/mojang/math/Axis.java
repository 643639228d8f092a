// Stand-in for Minecraft's rotation axis (com.mojang.math.Axis): only the members this mod calls.
package com.mojang.math;

import org.joml.Quaternionf;

@FunctionalInterface
public interface Axis {
	Axis f_252529_ = a -> new Quaternionf().rotationX(a);
	Axis f_252436_ = a -> new Quaternionf().rotationY(a);
	Axis f_252403_ = a -> new Quaternionf().rotationZ(a);

	// rotation in radians
	Quaternionf rotation(float radians);

	// rotationDegrees
	default Quaternionf m_252977_(float degrees) {
		return rotation((float) Math.toRadians(degrees));
	}
}
