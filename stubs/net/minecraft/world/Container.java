// Stand-in for Minecraft's container (net.minecraft.world.Container): numbered item slots.
package net.minecraft.world;

import net.minecraft.world.item.ItemStack;

public interface Container {
	// getItem
	ItemStack m_8020_(int slot);
}
