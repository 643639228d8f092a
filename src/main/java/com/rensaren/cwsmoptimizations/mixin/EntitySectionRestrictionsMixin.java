/*
 * Gives each entity section a list, created lazily, of the entities that
 * RestrictionTypeTest.matches accepts, and keeps that list in step with the section's add and
 * remove. A getEntities query whose test is exactly RestrictionTypeTest.INSTANCE is answered from
 * this list alone instead of the section's normal scan; any other test falls through to the
 * original method.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.RestrictionTypeTest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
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
public abstract class EntitySectionRestrictionsMixin {
    /**
     * Stays null until the first matching entity is added, so a section with no such entity
     * carries no list.
     */
    @Unique private List<Entity> cwsm$restrictions;

    @Inject(method = "add", at = @At("RETURN"))
    private void cwsm$add(final EntityAccess entity, final CallbackInfo ci) {
        if (!RestrictionTypeTest.matches(entity)) return;
        if (this.cwsm$restrictions == null) this.cwsm$restrictions = new ArrayList<>();
        this.cwsm$restrictions.add((Entity) entity);
    }

    @Inject(method = "remove", at = @At("RETURN"))
    private void cwsm$remove(final EntityAccess entity, final CallbackInfoReturnable<Boolean> ci) {
        // Removes only when the section's own remove reported success; List.remove matches by
        // equals and drops only the first match.
        if (ci.getReturnValueZ() && this.cwsm$restrictions != null) this.cwsm$restrictions.remove(entity);
    }

    @Inject(method = "getEntities(Lnet/minecraft/world/level/entity/EntityTypeTest;Lnet/minecraft/world/phys/AABB;Lnet/minecraft/util/AbortableIterationConsumer;)Lnet/minecraft/util/AbortableIterationConsumer$Continuation;", at = @At("HEAD"), cancellable = true)
    private void cwsm$query(final EntityTypeTest<?, ?> test, final AABB box, final AbortableIterationConsumer<Entity> consumer, final CallbackInfoReturnable<AbortableIterationConsumer.Continuation> ci) {
        // The comparison is by identity, so only the shared INSTANCE is redirected, not another
        // test that might behave the same way.
        if (test != RestrictionTypeTest.INSTANCE) return;
        if (this.cwsm$restrictions != null) for (final Entity entity : this.cwsm$restrictions)
            if (entity.m_20191_().m_82381_(box) && consumer.m_260972_(entity).m_261146_()) {
                ci.setReturnValue(AbortableIterationConsumer.Continuation.ABORT);
                return;
            }
        // Reached when the list is null, empty or fully walked with no abort; setting a return
        // value also cancels the original scan.
        ci.setReturnValue(AbortableIterationConsumer.Continuation.CONTINUE);
    }
}
