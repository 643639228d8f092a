// Stand-in for Minecraft's server chunk cache (net.minecraft.server.level.ServerChunkCache): the chunk map and entity broadcasts.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
	public final ChunkMap f_8325_;

	public ServerChunkCache(ServerLevel level) {
		super(level);
		this.f_8325_ = new ChunkMap(level);
	}

	// broadcast: to the players tracking the entity, not to the entity itself
	public void m_8394_(Entity entity, Packet<?> packet) {
		for (ServerPlayer player : f_8325_.m_183262_(entity.m_146902_(), false)) {
			if (player != entity) {
				player.f_8906_.m_9829_(packet);
			}
		}
	}
}
