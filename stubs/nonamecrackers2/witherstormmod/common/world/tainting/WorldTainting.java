// Stand-in for the host mod's world tainting service (nonamecrackers2.witherstormmod.common.world.tainting.WorldTainting): the shared instance and its recipe source.
package nonamecrackers2.witherstormmod.common.world.tainting;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.witherstormmod.common.resources.BlockTainting;
import nonamecrackers2.witherstormmod.common.resources.taint.TaintRecipe;

public class WorldTainting {
	public static WorldTainting instance;
	private final BlockTainting blockTainting;

	public WorldTainting(BlockTainting blockTainting) {
		this.blockTainting = blockTainting;
	}

	public Map<ResourceLocation, TaintRecipe> getBlockTaintingRecipes() {
		return this.blockTainting.getRecipes();
	}
}
