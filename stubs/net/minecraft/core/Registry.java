// Stand-in for Minecraft's registry (net.minecraft.core.Registry): only a type for registry keys here.
package net.minecraft.core;

public interface Registry<T> {
}
