// Stand-in for Minecraft's chunk source (net.minecraft.world.level.chunk.ChunkSource): a level's chunks by coordinates.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

public class ChunkSource {
	protected final Level level;

	public ChunkSource(Level level) {
		this.level = level;
	}

	// getChunk(x, z, load): generates the chunk when asked to load
	public LevelChunk m_62227_(int x, int z, boolean load) {
		return load ? level.m_6325_(x, z) : level.loadedChunk(x, z);
	}

	// getChunkNow
	public LevelChunk m_7131_(int x, int z) {
		return level.loadedChunk(x, z);
	}
}
