// Stand-in for Minecraft's advancement registry (net.minecraft.server.ServerAdvancementManager): advancements by id.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
	// the loaded advancements; the start adds the mod's own
	public final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

	// getAdvancement
	public Advancement m_136041_(ResourceLocation id) {
		return advancements.get(id);
	}
}
