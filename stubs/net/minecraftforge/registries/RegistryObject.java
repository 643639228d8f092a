// Stand-in for Forge's registry reference (net.minecraftforge.registries.RegistryObject): filled when its registry registers, else looked up by id.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
	final ResourceLocation id;
	private final IForgeRegistry<?> registry;
	T value;

	RegistryObject(ResourceLocation id, IForgeRegistry<?> registry) {
		this.id = id;
		this.registry = registry;
	}

	public static <T, U extends T> RegistryObject<U> create(ResourceLocation id, IForgeRegistry<T> registry) {
		return new RegistryObject<>(id, registry);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T get() {
		// Forge binds this at registration; the stub looks it up on first get.
		if (value == null) value = (T) registry.getValue(id);
		if (value == null) throw new NullPointerException("Registry Object not present: " + id);
		return value;
	}
}
