/*
 * Invoker that lets other code call ClientLevel's getEntities and obtain its entity getter.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.LevelEntityGetter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(ClientLevel.class)
public interface ClientLevelStormLookupAccessor
{
	@Invoker("getEntities")
	LevelEntityGetter<Entity> cwsm$getEntities();
}
