// Stand-in for Minecraft's resource provider (net.minecraft.server.packs.resources.ResourceProvider): only the members this mod calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface ResourceProvider {
	// getResource
	Optional<Resource> m_213713_(ResourceLocation id);

	// getResourceOrThrow
	default Resource m_215593_(ResourceLocation id) throws FileNotFoundException {
		return m_213713_(id).orElseThrow(() -> new FileNotFoundException(id.toString()));
	}
}
