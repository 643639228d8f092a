/*
 * Keeps a TargetSectionIndex beside each EntitySection's storage. Living entities are added to it
 * as they enter the section, and it is rebuilt from storage after a successful removal.
 * getEntities queries whose filter is a TargetCandidateTypeTest are answered from it instead of
 * the vanilla scan. The index is created on the first living entity added, so a null index means
 * none has been added yet. When canUseIdentity() is false, the removal hook skips the rebuild and
 * the query hook falls through to the vanilla path.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.TargetCandidateTypeTest;
import com.rensaren.cwsmoptimizations.TargetSectionIndex;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntitySection;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EntitySection.class)
public abstract class TargetSectionIndexMixin {

    /**
     * Null until the first LivingEntity is added; the add, remove and query injections below all
     * share it.
     */
    @Unique private TargetSectionIndex cwsm$targetMembers;

    @Inject(method = "add", at = @At("RETURN"))
    private void cwsm$addTarget(EntityAccess added, CallbackInfo info) {
        // Non-living additions never reach the index.
        if (added instanceof LivingEntity candidate) {
            if (this.cwsm$targetMembers == null) this.cwsm$targetMembers = new TargetSectionIndex();
            this.cwsm$targetMembers.add(candidate);
        }
    }

    // After a successful removal the index is rebuilt from the living entities still in storage.
    @Inject(method = "remove", at = @At("RETURN"))
    private void cwsm$removeTarget(EntityAccess removed, CallbackInfoReturnable<Boolean> info) {
        // getReturnValueZ reads the boolean result of remove. A failed removal leaves the index
        // untouched, and a null index has nothing to rebuild.
        if (info.getReturnValueZ() && this.cwsm$targetMembers != null && this.cwsm$targetMembers.canUseIdentity()) {
            this.cwsm$targetMembers.rebuild(
                    ((TargetSectionStorageAccessor) this).cwsm$targetStorage().m_13533_(LivingEntity.class));
        }
    }

    // Target-candidate queries are answered from the index; other type tests keep the vanilla path.
    @Inject(method = "getEntities(Lnet/minecraft/world/level/entity/EntityTypeTest;Lnet/minecraft/world/phys/AABB;Lnet/minecraft/util/AbortableIterationConsumer;)Lnet/minecraft/util/AbortableIterationConsumer$Continuation;", at = @At("HEAD"), cancellable = true)
    private void cwsm$targetMembership(EntityTypeTest<?, ?> filter, AABB box, AbortableIterationConsumer<Entity> consumer, CallbackInfoReturnable<AbortableIterationConsumer.Continuation> info) {
        // Any other filter returns without setting a value, so the original getEntities runs.
        if (!(filter instanceof TargetCandidateTypeTest candidate)) return;

        if (this.cwsm$targetMembers == null) {
            // No living entity was ever added to this section, so there is nothing to visit.
            info.setReturnValue(AbortableIterationConsumer.Continuation.CONTINUE);
        } else if (this.cwsm$targetMembers.canUseIdentity()) {
            // The filter's candidate field is passed on with the box and consumer. The index's
            // Continuation becomes the method's result, which cancels the vanilla scan.
            info.setReturnValue(this.cwsm$targetMembers.query(candidate.candidate, box, consumer));
        }
    }
}
