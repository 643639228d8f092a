// Stand-in for the host mod's block registry (nonamecrackers2.witherstormmod.common.init.WitherStormModBlocks): one shared instance per block, made on first use.
package nonamecrackers2.witherstormmod.common.init;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.world.level.block.Block;

public class WitherStormModBlocks {
	public static final Supplier<Block> TAINTED_FLESH_BLOCK = Suppliers.memoize(Block::new);
}
