// Stand-in for Minecraft's chunk map (net.minecraft.server.level.ChunkMap): which players see a chunk.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
	private final ServerLevel level;
	// view distance in chunks
	public int viewDistance = 10;

	public ChunkMap(ServerLevel level) {
		this.level = level;
	}

	// getPlayers(chunk, onlyOnEdge): players whose view square holds the chunk (or, with onlyOnEdge, has it on its rim)
	public List<ServerPlayer> m_183262_(ChunkPos pos, boolean onlyOnEdge) {
		List<ServerPlayer> out = new ArrayList<>();
		for (ServerPlayer player : level.m_6907_()) {
			int d = Math.max(Math.abs((player.m_146903_() >> 4) - pos.f_45578_), Math.abs((player.m_146907_() >> 4) - pos.f_45579_));
			if (onlyOnEdge ? d == viewDistance : d <= viewDistance) {
				out.add(player);
			}
		}
		return out;
	}
}
