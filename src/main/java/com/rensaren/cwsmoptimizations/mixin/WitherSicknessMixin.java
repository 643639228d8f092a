/*
 * Replaces the wither sickness world-tick handler. At the start of each server level tick it
 * collects every living entity and the search boxes of storms past phase 1. Each non-immune
 * sickness tracker is then marked near a storm when the level is the bowels dimension or the
 * entity lies inside one of those boxes, and every tracker is ticked. The original handler body
 * never runs, because the injection cancels it on every call.
 */
package com.rensaren.cwsmoptimizations.mixin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;

import nonamecrackers2.witherstormmod.WitherStormMod;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.event.WitherSicknessEvents;
import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = WitherSicknessEvents.class, remap = false)
public abstract class WitherSicknessMixin {
   @Inject(method = "onWorldTick", at = @At("HEAD"), cancellable = true)
   private static void cwsm$tick(TickEvent.LevelTickEvent event, CallbackInfo ci) {
      // Client levels and END-phase ticks skip all work here but still reach the cancel below, so
      // for them nothing happens.
      if (event.level instanceof ServerLevel world && event.phase == TickEvent.Phase.START) {
         boolean inBowels = world.m_46472_().m_135782_().equals(WitherStormMod.bowelsLocation());
         List<LivingEntity> livingEntities = new ArrayList<>();
         List<AABB> stormSearchBoxes = new ArrayList<>();
         for (Entity entity : world.m_8583_()) {
            if (entity instanceof LivingEntity living) {
               livingEntities.add(living);
            }
            // No boxes are gathered in the bowels, because every entity there counts as near
            // anyway.
            if (!inBowels && entity instanceof WitherStormEntity storm && storm.getPhase() > 1) {
               stormSearchBoxes.add(storm.getSearchBox());
            }
         }
         for (LivingEntity living : livingEntities) {
            living.getCapability(WitherStormModCapabilities.WITHER_SICKNESS_TRACKER).ifPresent(tracker -> {
               if (!tracker.isActuallyImmune()) {
                  // Breaking out of the labelled block leaves nearby false: with boxes A and B
                  // where neither passes m_82390_ for the entity's m_20182_, the iterator runs out
                  // and the flag stays false.
                  boolean nearby = inBowels;
                  search: {
                     if (!nearby) {
                        Iterator<AABB> iterator = stormSearchBoxes.iterator();
                        AABB box;
                        do {
                           if (!iterator.hasNext()) {
                              break search;
                           }
                           box = iterator.next();
                        } while (!box.m_82390_(living.m_20182_()));
                        nearby = true;
                     }
                  }
                  tracker.setNearStorm(nearby);
               }
               // Immune trackers still tick, but they keep whatever near-storm flag they last had.
               tracker.tick();
            });
         }
      }
      ci.cancel();
   }
}
