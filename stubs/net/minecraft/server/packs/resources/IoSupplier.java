// Stand-in for Minecraft's I/O supplier (net.minecraft.server.packs.resources.IoSupplier): opens a resource's bytes.
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
	T get() throws IOException;
}
