// Stand-in for Minecraft's server level (net.minecraft.server.level.ServerLevel): a level of a server, with its data storage and chunk cache.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
	private final MinecraftServer server;
	private final ServerChunkCache chunkSource = new ServerChunkCache(this);
	private final DimensionDataStorage dataStorage = new DimensionDataStorage(new HashMap<>());
	// particles sent, one line each
	public final List<String> particles = new ArrayList<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension, server.rules, false);
		this.server = server;
		server.levels.put(dimension, this);
	}

	@Override
	public MinecraftServer m_7654_() {
		return server;
	}

	// getLevel
	@Override
	public ServerLevel m_6018_() {
		return this;
	}

	// getDataStorage
	public DimensionDataStorage m_8895_() {
		return dataStorage;
	}

	@Override
	public ServerChunkCache m_7726_() {
		return chunkSource;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ServerPlayer> m_6907_() {
		return (List<ServerPlayer>) (List<?>) players;
	}

	// getAllEntities
	public Iterable<Entity> m_8583_() {
		return entities.all();
	}

	// getEntity(uuid)
	public Entity m_8791_(UUID id) {
		return entities.get(id);
	}

	// sendParticles: recorded; the count of players it reached
	public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
		particles.add(particle + " x" + count + " at " + x + "," + y + "," + z);
		return players.size();
	}

	// one tick of this level: time moves on and every entity ticks
	public void tick() {
		gameTime++;
		if (m_46469_().m_46207_(GameRules.f_46140_)) {
			dayTime++;
		}
		for (Entity entity : new ArrayList<Entity>(entities.all())) {
			entity.m_8119_();
		}
	}
}
