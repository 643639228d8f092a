/*
 * Gives the block tainting resource a per-BlockState cache of the taint recipes that can convert
 * that state. The cache is dropped whenever the resource reloads, so lookups after a reload scan
 * the new recipe set.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.RecipeIndexAccess;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.state.BlockState;

import nonamecrackers2.witherstormmod.common.resources.BlockTainting;
import nonamecrackers2.witherstormmod.common.resources.taint.TaintRecipe;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BlockTainting.class, remap = false)
public abstract class BlockTaintingMixin implements RecipeIndexAccess {
    /**
     * Marked volatile so that a map swapped in by cwsm$invalidate is seen by every thread that
     * reads the field afterwards.
     */
    @Unique private volatile Map<BlockState, List<TaintRecipe>> cwsm$cache = new ConcurrentHashMap<>();
    @Override public List<TaintRecipe> cwsm$matches(BlockState state) {
        // The first lookup for a state filters every recipe and stores the result, including an
        // empty list when no recipe matches. The stored list comes from toList and cannot be
        // modified.
        return this.cwsm$cache.computeIfAbsent(state, input -> ((BlockTainting) (Object) this).getRecipes().values().stream().filter(recipe -> recipe.canConvertBlock(input)).toList());
    }

    /**
     * A new map is swapped in rather than the old one being cleared, so a computeIfAbsent still
     * running on the old map fills only that map and cannot put stale recipes into the new one.
     */
    @Override public void cwsm$invalidate() { this.cwsm$cache = new ConcurrentHashMap<>(); }

    /**
     * Runs after apply has loaded the new recipes. With require = 1, a failed match stops loading
     * instead of leaving the cache silently stale.
     */
    @Inject(method = {"apply", "m_5787_"}, at = @At("RETURN"), require = 1)
    private void cwsm$reloaded(CallbackInfo ci) { this.cwsm$invalidate(); }
}
