// Stand-in for Minecraft's server (net.minecraft.server.MinecraftServer): levels by key, player list, game rules, tick count.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class MinecraftServer {
	// the levels in creation order; a ServerLevel adds itself
	public final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	// shared by all levels, as the world's settings are
	public final GameRules rules = new GameRules();
	private final PlayerList playerList = new PlayerList(this);
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private int tickCount;

	// overworld
	public ServerLevel m_129783_() {
		return levels.get(Level.f_46428_);
	}

	public ServerLevel level(ResourceKey<Level> key) {
		return levels.get(key);
	}

	// getPlayerList
	public PlayerList m_6846_() {
		return playerList;
	}

	// getAdvancements
	public ServerAdvancementManager m_129889_() {
		return advancements;
	}

	// getTickCount
	public int m_129921_() {
		return tickCount;
	}

	// one server tick: the clock, each level's time and each entity's tick count move on
	public void tick() {
		tickCount++;
		for (ServerLevel level : levels.values()) {
			level.tick();
		}
	}
}
