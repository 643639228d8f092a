/*
 * Presents the main stacks followed by the offhand stacks as one NonNullList without copying them.
 * Sizes are read on every call, so with 36 main stacks, index 36 is offhand index 0.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.AbstractList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public final class OffhandInventoryView extends NonNullList<ItemStack>
{
	public OffhandInventoryView(List<ItemStack> main, List<ItemStack> offhand)
	{
		super(new AbstractList<>()
		{
			@Override
			public int size()
			{
				return main.size() + offhand.size();
			}
			
			@Override
			public ItemStack get(int i)
			{
				return i < main.size() ? main.get(i) : offhand.get(i - main.size());
			}
		}, ItemStack.EMPTY);
	}
	
	public interface Access
	{
		NonNullList<ItemStack> cwsm$withOffhand();
	}
}
