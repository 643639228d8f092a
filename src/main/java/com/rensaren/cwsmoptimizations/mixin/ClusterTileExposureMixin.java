/*
 * Tells a cluster entity's tile-data provider to expose its tile data after that data is read
 * through getTileData or changed through setTileData or addTileData.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.ClusterTileProvider;

import java.util.List;

import net.minecraft.nbt.CompoundTag;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockClusterEntity.class, remap = false)
public abstract class ClusterTileExposureMixin {
   @Inject(method = "getTileData", at = @At("RETURN"))
   private void cwsm$exposed(CallbackInfoReturnable<List<CompoundTag>> callback) {
      // The read hook is skipped while the provider reports that its own read of tile data is
      // under way, so that read does not trigger exposure again.
      if (this instanceof ClusterTileProvider provider && !provider.cwsm$readingTileData())
         provider.cwsm$exposeTileData();
   }

   @Inject(method = {"setTileData", "addTileData"}, at = @At("TAIL"))
   private void cwsm$sharedInput(CallbackInfo callback) {
      // Writes expose with no reading check, and only for instances that implement
      // ClusterTileProvider.
      if (this instanceof ClusterTileProvider provider)
         provider.cwsm$exposeTileData();
   }
}
