// Stand-in for Minecraft's movement input (net.minecraft.client.player.Input): the current strafe and forward impulses.
package net.minecraft.client.player;

public class Input {
	// leftImpulse
	public float f_108566_;
	// forwardImpulse
	public float f_108567_;
}
