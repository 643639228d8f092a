// Stand-in for Minecraft's shader program (net.minecraft.client.renderer.ShaderInstance): reads its definition and the two programs it names; nothing is compiled.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance implements AutoCloseable {
	private static int nextId = 1;
	private final int programId = nextId++;

	// A missing definition or program fails the load, as in Minecraft
	public ShaderInstance(ResourceProvider provider, ResourceLocation name, VertexFormat format) throws IOException {
		String definition;
		try (InputStream in = provider.m_215593_(new ResourceLocation(name.m_135827_(), "shaders/core/" + name.m_135815_() + ".json")).m_215507_()) {
			definition = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		for (String[] program : new String[][] {{"vertex", ".vsh"}, {"fragment", ".fsh"}}) {
			Matcher named = Pattern.compile("\"" + program[0] + "\"\\s*:\\s*\"([^\"]+)\"").matcher(definition);
			if (!named.find()) throw new IOException("No " + program[0] + " program in " + name);
			ResourceLocation id = new ResourceLocation(named.group(1));
			provider.m_215593_(new ResourceLocation(id.m_135827_(), "shaders/core/" + id.m_135815_() + program[1])).m_215507_().close();
		}
	}

	// getId
	public int m_108943_() {
		return programId;
	}

	@Override
	public void close() {
	}
}
