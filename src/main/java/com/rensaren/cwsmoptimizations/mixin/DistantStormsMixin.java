/*
 * Builds the storm list for distant rendering and returns it in place of the original method.
 * Storms from ClientStormLookup come first, then any storms known to the level's distant-renderer
 * capability that are not already listed.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.ClientStormLookup;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import nonamecrackers2.witherstormmod.client.capability.WitherStormDistantRenderer;
import nonamecrackers2.witherstormmod.client.init.WitherStormModClientCapabilities;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WitherStormDistantRenderer.class, remap = false)
public abstract class DistantStormsMixin {
   @Inject(method = "getAllStorms", at = @At("HEAD"), cancellable = true)
   private static void cwsm$all(ClientLevel level, CallbackInfoReturnable<List<WitherStormEntity>> callback) {
      List<WitherStormEntity> storms = new ArrayList<>();
      // Values from m_19879_ are the dedupe key, so a storm found in both sources is listed once.
      IntOpenHashSet seenIds = new IntOpenHashSet();
      for (Entity entity : ClientStormLookup.get(level))
         if (entity instanceof WitherStormEntity storm) {
            storms.add(storm);
            seenIds.add(storm.m_19879_());
         }

      // If the level has no such capability, the list holds only the lookup's storms.
      level.getCapability(WitherStormModClientCapabilities.DISTANT_RENDERER).ifPresent(renderer -> {
         for (WitherStormEntity storm : renderer.getKnown())
            if (seenIds.add(storm.m_19879_())) storms.add(storm);
      });
      // Set at HEAD, so the original body never runs.
      callback.setReturnValue(storms);
   }
}
