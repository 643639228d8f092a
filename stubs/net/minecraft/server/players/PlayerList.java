// Stand-in for Minecraft's player list (net.minecraft.server.players.PlayerList): the connected players.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final MinecraftServer server;
	private final List<ServerPlayer> players = new ArrayList<>();

	public PlayerList(MinecraftServer server) {
		this.server = server;
	}

	// joins a player: listed here and added to its level
	public void add(ServerPlayer player) {
		players.add(player);
		player.m_284548_().addFreshEntity(player);
	}

	// leaves: unlisted and taken out of its level
	public void remove(ServerPlayer player) {
		players.remove(player);
		player.m_284548_().removeEntity(player);
	}

	// getPlayers
	public List<ServerPlayer> m_11314_() {
		return players;
	}

	// getPlayer(uuid)
	public ServerPlayer m_11259_(UUID id) {
		for (ServerPlayer player : players) {
			if (player.m_20148_().equals(id)) {
				return player;
			}
		}
		return null;
	}
}
