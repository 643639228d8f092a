// Stand-in for Minecraft's advancement registry (net.minecraft.server.ServerAdvancementManager): advancements by id.
package net.minecraft.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
	// the loaded advancements, each read once from the data on the class path
	public final Map<ResourceLocation, Advancement> advancements = new HashMap<>();

	// getAdvancement: data/<namespace>/advancements/<path>.json, or null
	public Advancement m_136041_(ResourceLocation id) {
		return advancements.computeIfAbsent(id, ServerAdvancementManager::load);
	}

	// the criteria names are the keys of the "criteria" object, each holding a "trigger"
	private static Advancement load(ResourceLocation id) {
		try (InputStream in = ServerAdvancementManager.class.getResourceAsStream("/data/" + id.m_135827_() + "/advancements/" + id.m_135815_() + ".json")) {
			if (in == null) return null;
			Matcher m = Pattern.compile("\"([^\"]+)\"\\s*:\\s*\\{\\s*\"trigger\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			List<String> criteria = new ArrayList<>();
			while (m.find()) criteria.add(m.group(1));
			return new Advancement(id, criteria);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
