/*
 * Exposes the entity field of the storm mod's EntityCapability.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.world.entity.Entity;

import nonamecrackers2.witherstormmod.common.capability.EntityCapability;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = EntityCapability.class, remap = false)
public interface EntityCapabilityOwnerAccessor {
   /**
    * Reads the field named entity; no setter is generated.
    */
   @Accessor("entity") Entity cwsm$capabilityOwner();
}
