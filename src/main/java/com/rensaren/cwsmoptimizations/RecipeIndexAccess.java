/*
 * Index lookup of the taint recipes for a block state, with a call to drop the indexed data.
 */
package com.rensaren.cwsmoptimizations;

import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

import nonamecrackers2.witherstormmod.common.resources.taint.TaintRecipe;

/** Taint-recipe matcher for a block state. */
public interface RecipeIndexAccess {
	List<TaintRecipe> cwsm$matches(BlockState input);

	void cwsm$invalidate();
}
