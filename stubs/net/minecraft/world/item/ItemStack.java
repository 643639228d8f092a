// Stand-in for Minecraft's item stack (net.minecraft.world.item.ItemStack): an item and a count; EMPTY holds nothing.
package net.minecraft.world.item;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null, 0);

	private final Item item;
	private final int count;

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	// isEmpty
	public boolean m_41619_() {
		return this == EMPTY || item == null || count <= 0;
	}

	// is(item)
	public boolean m_150930_(Item other) {
		return !m_41619_() && item == other;
	}

	@Override
	public String toString() {
		return count + " " + item;
	}
}
