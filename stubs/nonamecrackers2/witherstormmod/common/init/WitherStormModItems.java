// Stand-in for the host mod's item registry (nonamecrackers2.witherstormmod.common.init.WitherStormModItems): one shared instance per item, made on first use.
package nonamecrackers2.witherstormmod.common.init;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.world.item.Item;

public class WitherStormModItems {
	public static final Supplier<Item> COMMAND_BLOCK_BOOK = Suppliers.memoize(Item::new);
}
