// Stand-in for the host mod's taint recipe loader (nonamecrackers2.witherstormmod.common.resources.BlockTainting): the loaded recipes by id, in load order; the mod's BlockTaintingMixin is its base, as it is at run time.
package nonamecrackers2.witherstormmod.common.resources;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import com.rensaren.cwsmoptimizations.mixin.BlockTaintingMixin;

import nonamecrackers2.witherstormmod.common.resources.taint.TaintRecipe;

public class BlockTainting extends BlockTaintingMixin {
	private final Map<ResourceLocation, TaintRecipe> recipes = new LinkedHashMap<>();

	public Map<ResourceLocation, TaintRecipe> getRecipes() {
		return this.recipes;
	}
}
