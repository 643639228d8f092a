// Stand-in for Minecraft's resource manager (net.minecraft.server.packs.resources.ResourceManager): a resource provider here.
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManager extends ResourceProvider {
}
