/*
 * Finds the first portal block in a box around origin that spans radius in x and z and four blocks
 * up and down. It scans z, then y, then x, so the lowest z wins first. Each x row is split at
 * chunk edges, and each piece is checked by the chunk section through PortalSectionAccess.
 */
package com.rensaren.cwsmoptimizations;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.phys.Vec3;

public final class PortalSearch {
	private PortalSearch() {}

	public static BlockPos find(Level level, Vec3 origin, int radius) {
		// The int cast truncates toward zero, so an origin x of -0.5 is treated as 0.
		int minimumX = (int)origin.f_82479_ - radius;
		int maximumX = (int)origin.f_82479_ + radius;
		int minimumZ = (int)origin.f_82481_ - radius;
		int maximumZ = (int)origin.f_82481_ + radius;
		int minimumY = (int)origin.f_82480_ - 4;
		int maximumY = (int)origin.f_82480_ + 4;
		for (int z = minimumZ; z <= maximumZ; ++z) for (int y = minimumY; y <= maximumY; ++y) {
			// Heights for which m_151562_ holds are skipped.
			if (level.m_151562_(y)) continue;
			for (int x = minimumX; x <= maximumX;) {
				LevelChunk chunk = level.m_6325_(x >> 4, z >> 4);
				// Each piece ends at the chunk's last column or at maximumX; for x from 5 to 40
				// the pieces are 5..15, 16..31 and 32..40.
				int segmentX = Math.min(maximumX, (x & -16) + 15);
				LevelChunkSection section = chunk.m_183278_(level.m_151564_(y));
				int index = ((PortalSectionAccess)section).cwsm$firstPortalX(x & 15, segmentX & 15, y & 15, z & 15);
				// index is a local x within the chunk, added to the chunk's first block x.
				if (index >= 0) return new BlockPos((x & -16) + index, y, z);
				x = segmentX + 1;
			}
		}
		return null;
	}
}
