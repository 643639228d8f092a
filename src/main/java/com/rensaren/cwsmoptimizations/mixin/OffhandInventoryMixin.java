/*
 * Gives each Inventory a lazily created OffhandInventoryView over its f_35974_ and f_35976_ lists.
 * The view is cached in a field, so every later call returns the same object.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.OffhandInventoryView;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(Inventory.class) public abstract class OffhandInventoryMixin implements OffhandInventoryView.Access{
	@Unique private NonNullList<ItemStack> cwsm$view;
	@Override public NonNullList<ItemStack> cwsm$withOffhand(){if(cwsm$view==null){Inventory self=(Inventory)(Object)this;cwsm$view=new OffhandInventoryView(self.f_35974_,self.f_35976_);}return cwsm$view;}
}
