// Stand-in for Minecraft's container menu (net.minecraft.world.inventory.AbstractContainerMenu): its slots.
package net.minecraft.world.inventory;

import java.util.ArrayList;

import net.minecraft.core.NonNullList;

public abstract class AbstractContainerMenu {
	public final NonNullList<Slot> f_38839_ = new NonNullList<>(new ArrayList<>(), null) {
	};

	protected Slot addSlot(Slot slot) {
		f_38839_.add(slot);
		return slot;
	}
}
