// Stand-in for Minecraft's item list (net.minecraft.world.item.Items): the items this mod shows as fake inventory items.
package net.minecraft.world.item;

public final class Items {
	public static final Item f_42415_ = new Item();
	public static final Item f_42436_ = new Item();
	public static final Item f_42584_ = new Item();
	public static final Item f_42747_ = new Item();

	private Items() {
	}
}
