/*
 * Replaces the world tainting lookups with versions driven by a recipe index on blockTainting,
 * which returns the recipes matching a block state. The single-block check and the single-block
 * conversion use the first indexed match. The three box conversions share one loop that takes, for
 * each position, the first indexed match accepted by a filter: any recipe, a given effect, or a
 * given potion. Each original method is cancelled at its head and answered with the indexed
 * result, and replacement states carry over listed properties from the block being converted.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.RecipeCacheAccess;
import com.rensaren.cwsmoptimizations.RecipeIndexAccess;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

import nonamecrackers2.witherstormmod.common.resources.BlockTainting;
import nonamecrackers2.witherstormmod.common.resources.taint.TaintRecipe;
import nonamecrackers2.witherstormmod.common.world.tainting.WorldTainting;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WorldTainting.class, remap = false)
public abstract class WorldTaintingMixin implements RecipeCacheAccess {
   @Shadow
   @Final
   private BlockTainting blockTainting;

   @Shadow
   public abstract Map<ResourceLocation, TaintRecipe> getBlockTaintingRecipes();

   @Unique
   private boolean cwsm$canConvertBlock(BlockPos pos, Level level) {
      // True exactly when the index has at least one recipe for the block state at pos.
      return !((RecipeIndexAccess)blockTainting).cwsm$matches(level.m_8055_(pos)).isEmpty();
   }

   @Override
   public void cwsm$invalidate() {
      ((RecipeIndexAccess)blockTainting).cwsm$invalidate();
   }

   @Unique
   private int cwsm$convertBlocks(BoundingBox box, Level level) {
      // The always-true filter lets the first indexed match convert each position.
      return cwsm$convertIndexedBlocks(box, level, recipe -> true);
   }

   @Unique
   private int cwsm$convertBlocks(BoundingBox box, Level level, MobEffect effect) {
      // Effects are compared by identity.
      return cwsm$convertIndexedBlocks(box, level, recipe -> recipe.effect() == effect);
   }

   @Unique
   private int cwsm$convertBlocks(BoundingBox box, Level level, Potion potion) {
      return cwsm$convertIndexedBlocks(box, level, recipe -> recipe.canConvertWithPotion(potion));
   }

   /**
    * Returns how many positions were converted; each position counts at most once.
    */
   private int cwsm$convertIndexedBlocks(BoundingBox box, Level level, Predicate<TaintRecipe> filter) {
      int count = 0;
      for (BlockPos pos : BlockPos.m_121976_(box.m_162395_(), box.m_162396_(), box.m_162398_(), box.m_162399_(),
         box.m_162400_(), box.m_162401_())) {
         BlockState state = level.m_8055_(pos);
         for (TaintRecipe recipe : ((RecipeIndexAccess)blockTainting).cwsm$matches(state)) {
            if (!filter.test(recipe)) continue;
            if (level.m_6933_(pos, cwsm$replacement(recipe, state), 3, 0)) {
               count++;
            } else {
               // Fall back to the recipes registered after the failed one
               boolean passed = false;
               // Walks the recipe map in its iteration order, skipping everything up to and
               // including the failed recipe; if that recipe is not among the map's values,
               // nothing is retried.
               for (TaintRecipe remaining : getBlockTaintingRecipes().values()) {
                  if (!passed) {
                     passed = remaining == recipe;
                     continue;
                  }
                  // Each candidate is checked against a fresh read of the block at pos, not the
                  // state captured before the failed attempt.
                  BlockState fresh = level.m_8055_(pos);
                  if (!filter.test(remaining) || !remaining.canConvertBlock(fresh)) {
                     continue;
                  }
                  if (level.m_6933_(pos, cwsm$replacement(remaining, fresh), 3, 0)) {
                     count++;
                     break;
                  }
               }
            }
            // Reached after the first filtered recipe either way, so later indexed matches for
            // this position are never tried. For example, with matches A and B, where A is
            // rejected by the filter and B fails to place, recovery comes only from the map walk
            // and not from the index.
            break;
         }
      }
      return count;
   }

   /**
    * Starts from the recipe's replacement state and copies each listed property that passes the
    * m_61138_ test on the source state; properties that fail the test keep the replacement's
    * value.
    */
   private static BlockState cwsm$replacement(TaintRecipe recipe, BlockState state) {
      BlockState replacement = recipe.replacement();
      for (Property<?> property : recipe.propertiesToCopy()) replacement = cwsm$copyProperty(property, state, replacement);
      return replacement;
   }

   @Unique
   private boolean cwsm$convertBlock(BlockPos pos, Level level) {
      BlockState state = level.m_8055_(pos);
      List<TaintRecipe> matches = ((RecipeIndexAccess)blockTainting).cwsm$matches(state);
      // Uses only the first indexed match, with no filter and flag 3; an empty match list returns
      // false without touching the level.
      return !matches.isEmpty() && level.m_7731_(pos, cwsm$replacement(matches.get(0), state), 3);
   }

   private static <T extends Comparable<T>> BlockState cwsm$copyProperty(Property<T> property, BlockState from, BlockState to) {
      return from.m_61138_(property) ? to.m_61124_(property, from.m_61143_(property)) : to;
   }

   /**
    * Setting the return value cancels the original method, so its own lookup never runs; the four
    * injections below work the same way.
    */
   @Inject(method = "canConvertBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/Level;)Z", at = @At("HEAD"), cancellable = true)
   private void cwsm$answerCanConvertBlock(BlockPos pos, Level level, CallbackInfoReturnable<Boolean> ci) {
      ci.setReturnValue(cwsm$canConvertBlock(pos, level));
   }

   @Inject(method = "convertBlock(Lnet/minecraft/core/BlockPos;Lnet/minecraft/world/level/Level;)Z", at = @At("HEAD"), cancellable = true)
   private void cwsm$answerConvertBlock(BlockPos pos, Level level, CallbackInfoReturnable<Boolean> ci) {
      ci.setReturnValue(cwsm$convertBlock(pos, level));
   }

   @Inject(method = "convertBlocks(Lnet/minecraft/world/level/levelgen/structure/BoundingBox;Lnet/minecraft/world/level/Level;)I", at = @At("HEAD"), cancellable = true)
   private void cwsm$answerConvertBlocks(BoundingBox box, Level level, CallbackInfoReturnable<Integer> ci) {
      ci.setReturnValue(cwsm$convertBlocks(box, level));
   }

   @Inject(method = "convertBlocks(Lnet/minecraft/world/level/levelgen/structure/BoundingBox;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/effect/MobEffect;)I", at = @At("HEAD"), cancellable = true)
   private void cwsm$answerConvertBlocksForEffect(BoundingBox box, Level level, MobEffect effect, CallbackInfoReturnable<Integer> ci) {
      ci.setReturnValue(cwsm$convertBlocks(box, level, effect));
   }

   @Inject(method = "convertBlocks(Lnet/minecraft/world/level/levelgen/structure/BoundingBox;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/item/alchemy/Potion;)I", at = @At("HEAD"), cancellable = true)
   private void cwsm$answerConvertBlocksForPotion(BoundingBox box, Level level, Potion potion, CallbackInfoReturnable<Integer> ci) {
      ci.setReturnValue(cwsm$convertBlocks(box, level, potion));
   }
}
