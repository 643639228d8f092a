/*
 * Swaps the tracked-entity list of PersistentTrackedEntities for an IndexedTrackedList right after
 * construction, copying over whatever the constructor put there. getCurrentTrackedEntities then
 * returns that list's snapshot() instead of the field itself.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.IndexedTrackedList;

import java.util.List;

import net.minecraft.world.entity.Entity;

import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.PersistentTrackedEntities;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PersistentTrackedEntities.class, remap = false)
public abstract class TrackedEntitiesMixin {

    @Shadow private List<Entity> currentTrackedEntities;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void cwsm$index(CallbackInfo ci) {
        IndexedTrackedList indexed = new IndexedTrackedList();
        indexed.addAll(this.currentTrackedEntities);
        // The field is reassigned only after addAll, so entries from the constructor's list carry
        // over.
        this.currentTrackedEntities = indexed;
    }

    @Inject(method = "getCurrentTrackedEntities", at = @At("HEAD"), cancellable = true)
    private void cwsm$snapshot(CallbackInfoReturnable<List<Entity>> ci) {
        // If the field has since been replaced by a list of another type, the original getter runs
        // unchanged.
        if (this.currentTrackedEntities instanceof IndexedTrackedList indexed) {
            ci.setReturnValue(indexed.snapshot());
        }
    }
}
