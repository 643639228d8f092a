// Stand-in for the host mod's taint recipe loader (nonamecrackers2.witherstormmod.common.resources.BlockTainting): the loaded recipes by id, in load order.
package nonamecrackers2.witherstormmod.common.resources;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.witherstormmod.common.resources.taint.TaintRecipe;

public class BlockTainting {
	private final Map<ResourceLocation, TaintRecipe> recipes = new LinkedHashMap<>();

	public Map<ResourceLocation, TaintRecipe> getRecipes() {
		return this.recipes;
	}
}
