// Stand-in for Minecraft's player inventory menu (net.minecraft.world.inventory.InventoryMenu): armor, main, hotbar and offhand slots (no crafting grid).
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

public class InventoryMenu extends AbstractContainerMenu {
	public InventoryMenu(Inventory inventory) {
		for (int i = 0; i < 4; i++) {
			addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
		}
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 9; col++) {
				addSlot(new Slot(inventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
			}
		}
		for (int col = 0; col < 9; col++) {
			addSlot(new Slot(inventory, col, 8 + col * 18, 142));
		}
		addSlot(new Slot(inventory, 40, 77, 62));
	}
}
