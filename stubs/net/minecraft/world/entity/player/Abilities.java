// Stand-in for Minecraft's player abilities (net.minecraft.world.entity.player.Abilities): the flags this mod reads.
package net.minecraft.world.entity.player;

public class Abilities {
	// flying
	public boolean f_35935_;
}
