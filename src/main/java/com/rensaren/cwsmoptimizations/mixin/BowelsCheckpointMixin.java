/*
 * Overrides where an entity lands when it enters the Wither Storm bowels. The redirect still runs
 * the mod's own calculateEntrancePos. For server players, BowelsCheckpoint.destination then
 * chooses the landing position, while every other entity keeps the computed one.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.BowelsCheckpoint;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import nonamecrackers2.witherstormmod.WitherStormMod;
import nonamecrackers2.witherstormmod.common.capability.WitherStormBowelsManager;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = WitherStormBowelsManager.class, remap = false)
public abstract class BowelsCheckpointMixin
{
	/**
	 * The handler is static and receives the call's receiver and argument first, followed by the
	 * parameters of enter (world, storm, entity). That is how it knows which entity is entering.
	 */
	@Redirect(
			method = "enter",
			at = @At(
					value = "INVOKE",
					target = "Lnonamecrackers2/witherstormmod/common/capability/WitherStormBowelsManager;calculateEntrancePos(Lnonamecrackers2/witherstormmod/common/capability/WitherStormBowelsManager$BowelsInstance;)Lnet/minecraft/core/BlockPos;"
			)
	)
	private static BlockPos cwsm$reentry(WitherStormBowelsManager manager, WitherStormBowelsManager.BowelsInstance instance, ServerLevel world, WitherStormEntity storm, Entity entity)
	{
		BlockPos original = manager.calculateEntrancePos(instance);
		return entity instanceof ServerPlayer p ? BowelsCheckpoint.destination(p, WitherStormMod.bowels(world),
				instance, original) : original;
	}
}
