// Stand-in for Minecraft's game modes (net.minecraft.world.level.GameType).
package net.minecraft.world.level;

public enum GameType {
	SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}
