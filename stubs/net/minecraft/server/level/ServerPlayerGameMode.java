// Stand-in for Minecraft's player game mode holder (net.minecraft.server.level.ServerPlayerGameMode).
package net.minecraft.server.level;

import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
	private GameType mode = GameType.SURVIVAL;

	// getGameModeForPlayer
	public GameType m_9290_() {
		return mode;
	}

}
