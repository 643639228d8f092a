/*
 * Exposes LevelEntityGetterAdapter's private visibleEntities lookup, typed with a wildcard, so
 * other code can query it directly.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelEntityGetterAdapter.class)
public interface VisibleLookupAccessor {
    @Accessor("visibleEntities")
    EntityLookup<?> cwsm$visibleLookup();
}
