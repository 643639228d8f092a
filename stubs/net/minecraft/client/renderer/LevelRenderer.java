// Stand-in for Minecraft's level renderer (net.minecraft.client.renderer.LevelRenderer): a mixin target and the packed light lookup.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
	// getLightColor: no light engine here, so everything is fully lit
	public static int m_109541_(Level level, BlockPos pos) {
		return 0xF000F0;
	}
}
