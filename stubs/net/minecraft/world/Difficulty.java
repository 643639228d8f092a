// Stand-in for Minecraft's difficulty (net.minecraft.world.Difficulty).
package net.minecraft.world;

public enum Difficulty {
	PEACEFUL, EASY, NORMAL, HARD
}
