// Stand-in for Minecraft's player inventory (net.minecraft.world.entity.player.Inventory): 36 main slots, armor, offhand, selected slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
	public final NonNullList<ItemStack> f_35974_ = list(36);
	private final NonNullList<ItemStack> armor = list(4);
	public final NonNullList<ItemStack> f_35976_ = list(1);
	public int f_35977_;

	public Inventory(Player player) {
	}

	private static NonNullList<ItemStack> list(int size) {
		return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, ItemStack.EMPTY)), ItemStack.EMPTY) {
		};
	}

	private List<ItemStack> compartment(int slot) {
		return slot < 36 ? f_35974_ : slot < 40 ? armor : f_35976_;
	}

	private static int offset(int slot) {
		return slot < 36 ? slot : slot < 40 ? slot - 36 : slot - 40;
	}

	// getItem: main 0-35, armor 36-39, offhand 40
	@Override
	public ItemStack m_8020_(int slot) {
		return slot < 0 || slot > 40 ? ItemStack.EMPTY : compartment(slot).get(offset(slot));
	}

	public void setItem(int slot, ItemStack stack) {
		// Slot 41 or above throws here, whereas Minecraft's setItem ignores it.
		compartment(slot).set(offset(slot), stack);
	}
}
