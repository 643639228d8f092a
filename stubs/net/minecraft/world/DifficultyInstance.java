// Stand-in for Minecraft's local difficulty (net.minecraft.world.DifficultyInstance): the base difficulty.
package net.minecraft.world;

public class DifficultyInstance {
	private final Difficulty base;

	public DifficultyInstance(Difficulty base) {
		this.base = base;
	}

	public Difficulty base() {
		return base;
	}
}
