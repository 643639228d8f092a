package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/** J13: the storm's reads of the main inventory see the offhand after it. */
class OffhandInventoryViewTest {
	@Test
	void offhandFollowsMainInventory() {
		Inventory inventory = new Inventory(null);
		inventory.setItem(3, new ItemStack(Items.f_42415_));
		OffhandInventoryView view = new OffhandInventoryView(inventory.f_35974_, inventory.f_35976_);
		assertEquals(37, view.size());
		assertTrue(view.get(3).m_150930_(Items.f_42415_));
		assertTrue(view.get(36).m_41619_());
		// a live view: the offhand item put in later is seen, and counted by a scan of the list
		inventory.f_35976_.set(0, new ItemStack(Items.f_42436_));
		assertTrue(view.get(36).m_150930_(Items.f_42436_));
		assertEquals(2, view.stream().filter(stack -> !stack.m_41619_()).count());
		assertThrows(UnsupportedOperationException.class, () -> view.set(36, ItemStack.EMPTY));
		assertThrows(IndexOutOfBoundsException.class, () -> view.get(37));
	}
}
