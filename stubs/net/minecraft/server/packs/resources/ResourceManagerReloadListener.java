// Stand-in for Minecraft's simple reload listener (net.minecraft.server.packs.resources.ResourceManagerReloadListener).
package net.minecraft.server.packs.resources;

@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
	// onResourceManagerReload
	void m_6213_(ResourceManager manager);
}
