// Stand-in for Minecraft's menu slot (net.minecraft.world.inventory.Slot): a container slot at a screen position.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;

public class Slot {
	public final Container f_40218_;
	private final int slot;
	public final int f_40220_;
	public final int f_40221_;

	public Slot(Container container, int slot, int x, int y) {
		this.f_40218_ = container;
		this.slot = slot;
		this.f_40220_ = x;
		this.f_40221_ = y;
	}

	// getContainerSlot
	public int m_150661_() {
		return slot;
	}
}
