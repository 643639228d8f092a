// Stand-in for Minecraft's view frustum (net.minecraft.client.renderer.culling.Frustum): culls nothing.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

public class Frustum {
	// isVisible
	public boolean m_113029_(AABB box) {
		return true;
	}
}
