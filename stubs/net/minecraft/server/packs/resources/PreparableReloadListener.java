// Stand-in for Minecraft's reload listener (net.minecraft.server.packs.resources.PreparableReloadListener): a marker here.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
}
