/*
 * Generates a getter for Entity's private portalEntrancePos field.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(Entity.class)
public interface PortalEntranceAccessor
{
    @Accessor("portalEntrancePos")
    BlockPos cwsm$portalEntrance();
}
