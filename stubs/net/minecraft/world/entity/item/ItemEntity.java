// Stand-in for Minecraft's dropped item (net.minecraft.world.entity.item.ItemEntity): an entity holding a stack.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
	private static final EntityType<ItemEntity> TYPE = new EntityType<>(null, 0.25F, 0.25F);
	private final ItemStack stack;

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		super(TYPE, level);
		// Unlike Minecraft, this gives the item no random starting motion.
		m_6034_(x, y, z);
		this.stack = stack;
	}

	// getItem
	public ItemStack m_32055_() {
		return stack;
	}
}
