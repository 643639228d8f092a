/*
 * Keeps entities that CommandBookProtection protects out of the storm's pull. Such an entity
 * cannot be tracked, the pulling step is skipped for it, and the beam never pulls it as a target.
 * If one is already tracked when pulling reaches it, tracking is stopped and two resets are
 * applied to the entity first.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.CommandBookProtection;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.PersistentTrackedEntities;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class CommandBookProtectionMixin {
   @Inject(method = "canTrackEntity", at = @At("HEAD"), cancellable = true)
   private void cwsm$excludeBook(Entity entity, CallbackInfoReturnable<Boolean> callback) {
      // Answers false before the mod's own tracking rules run.
      if (CommandBookProtection.protects(entity)) callback.setReturnValue(false);
   }

   @Inject(method = "doEntityPulling", at = @At("HEAD"), cancellable = true)
   private void cwsm$keepBook(Entity entity, Vec3 absorption, AABB box, CallbackInfo callback) {
      if (CommandBookProtection.protects(entity)) {
         PersistentTrackedEntities tracked = ((WitherStormEntity) (Object) this).getTrackedEntities();
         // Only an entity that is already tracked is released and reset; an untracked one just
         // skips pulling.
         if (tracked.contains(entity)) {
            tracked.stopTrackingEntity(entity);
            // Calls m_20242_ with false and sets m_20256_ to Vec3.f_82478_ on the released entity.
            entity.m_20242_(false);
            entity.m_20256_(Vec3.f_82478_);
         }
         // Cancelled for every protected entity, tracked or not.
         callback.cancel();
      }
   }

   @Inject(method = "pullInTarget", at = @At("HEAD"), cancellable = true)
   private void cwsm$noBookBeam(Entity target, double distance, WitherStormHead head, CallbackInfo callback) {
      if (CommandBookProtection.protects(target)) callback.cancel();
   }
}
