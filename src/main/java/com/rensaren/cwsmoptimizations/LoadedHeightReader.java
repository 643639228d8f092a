/*
 * Answers heightmap lookups for a ServerLevel by reading loaded chunks directly, and falls back to
 * level.m_6924_ for any case it does not handle. It keeps the last chunk used plus a four-slot
 * ring of recent chunks. The cache belongs to one level at a time and is cleared when a different
 * level is passed.
 */
package com.rensaren.cwsmoptimizations;

import java.util.Arrays;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;

public final class LoadedHeightReader {
	private Level owner;
	private LevelChunk chunk;
	private final LevelChunk[] nearby = new LevelChunk[4];
	private int next;

	public int get(Level level, Heightmap.Types type, int x, int z) {
		// Only the exact ServerLevel class with coordinates inside ±30,000,000 takes the cached
		// path.
		if (level.getClass() != ServerLevel.class || x < -30000000 || z < -30000000 || x >= 30000000 || z >= 30000000) return level.m_6924_(type, x, z);
		if (owner != level) {
			owner = level;
			chunk = null;
			Arrays.fill(nearby, null);
			next = 0;
		}
		// The arithmetic shift rounds toward negative infinity, so x = -1 gives chunk -1 and local
		// column -1 & 15 = 15.
		int chunkX = x >> 4;
		int chunkZ = z >> 4;
		if (chunk == null || chunk.m_7697_().f_45578_ != chunkX || chunk.m_7697_().f_45579_ != chunkZ) {
			chunk = null;
			for (LevelChunk cached : nearby) if (cached != null && cached.m_7697_().f_45578_ == chunkX && cached.m_7697_().f_45579_ == chunkZ) {
				chunk = cached;
				break;
			}
			// A ring hit returns without adding the chunk to the ring again.
			if (chunk != null) return chunk.m_5885_(type, x & 15, z & 15) + 1;
			if (!level.m_7232_(chunkX, chunkZ)) {
				chunk = null;
				return level.m_6924_(type, x, z);
			}
			chunk = ((ServerLevel)level).m_7726_().m_7131_(chunkX, chunkZ);
			if (chunk == null) return level.m_6924_(type, x, z);
			// Subclasses of LevelChunk are not cached and are answered by the level.
			if (chunk.getClass() != LevelChunk.class) {
				chunk = null;
				return level.m_6924_(type, x, z);
			}
			nearby[next] = chunk;
			// The slot index cycles 0, 1, 2, 3, 0, overwriting the oldest entry.
			next = next + 1 & 3;
		}
		return chunk.m_5885_(type, x & 15, z & 15) + 1;
	}
}
