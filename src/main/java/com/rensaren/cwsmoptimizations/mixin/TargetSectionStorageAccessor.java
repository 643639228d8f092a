/*
 * Exposes the private storage multimap of EntitySection so the section index mixin can rebuild its
 * index from the entities stored there.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.util.ClassInstanceMultiMap;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntitySection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(EntitySection.class)
public interface TargetSectionStorageAccessor {
    @Accessor("storage")
    ClassInstanceMultiMap<EntityAccess> cwsm$targetStorage();
}
