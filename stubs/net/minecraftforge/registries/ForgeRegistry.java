// Stand-in for Forge's registry (net.minecraftforge.registries.ForgeRegistry): id -> value entries, locked once registration is over.
package net.minecraftforge.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
	private final Map<ResourceLocation, V> entries = new LinkedHashMap<>();
	private boolean locked;

	@Override
	public V getValue(ResourceLocation key) {
		return entries.get(key);
	}

	public void register(ResourceLocation key, V value) {
		if (locked) throw new IllegalStateException("Registry is locked: " + key);
		if (entries.putIfAbsent(key, value) != null) throw new IllegalStateException("Duplicate registration: " + key);
	}

	public boolean isLocked() {
		return locked;
	}

	public void freeze() {
		locked = true;
	}
}
