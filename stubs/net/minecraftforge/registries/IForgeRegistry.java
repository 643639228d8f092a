// Stand-in for Forge's registry view (net.minecraftforge.registries.IForgeRegistry): lookup by id.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
	V getValue(ResourceLocation key);
}
