/*
 * While the OFFHAND game rule is on, reads of Inventory's items list in tick and
 * findUltimateTarget get the combined offhand view instead.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.FeatureSettings;
import com.rensaren.cwsmoptimizations.feature.OffhandInventoryView;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.ultimatetarget.UltimateTargetManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value=UltimateTargetManager.class,remap=false) public abstract class OffhandProgressionMixin{
	@Shadow @Final private WitherStormEntity entity;
	/**
	 * require=2 makes loading fail unless at least two field reads across both methods are
	 * redirected.
	 */
	@Redirect(method={"tick","findUltimateTarget"},at=@At(value="FIELD",target="Lnet/minecraft/world/entity/player/Inventory;items:Lnet/minecraft/core/NonNullList;",remap=true),require=2)
	private NonNullList<ItemStack> cwsm$includeOffhand(Inventory inventory){
		// The rule is checked on every read against the storm's level, so a change applies on the
		// next read. When it is off, the plain f_35974_ list is returned.
		return entity.m_9236_().m_46469_().m_46207_(FeatureSettings.OFFHAND)?((OffhandInventoryView.Access)inventory).cwsm$withOffhand():inventory.f_35974_;
	}
}
