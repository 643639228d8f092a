// Stand-in for Minecraft's world border (net.minecraft.world.level.border.WorldBorder): a square around the origin.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
	// half the side length
	public double radius = 29999984;

	// isWithinBounds
	public boolean m_61937_(BlockPos pos) {
		return pos.m_123341_() + 1 > -radius && pos.m_123341_() < radius && pos.m_123343_() + 1 > -radius && pos.m_123343_() < radius;
	}
}
