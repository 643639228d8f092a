// Stand-in for Minecraft's fluid state (net.minecraft.world.level.material.FluidState): empty or not.
package net.minecraft.world.level.material;

public class FluidState {
	public static final FluidState EMPTY = new FluidState(true);
	private final boolean empty;

	public FluidState(boolean empty) {
		this.empty = empty;
	}

	// isEmpty
	public boolean m_76178_() {
		return empty;
	}
}
