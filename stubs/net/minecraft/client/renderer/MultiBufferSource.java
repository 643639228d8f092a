// Stand-in for Minecraft's buffer source (net.minecraft.client.renderer.MultiBufferSource): one counting BufferBuilder per render type.
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
	// getBuffer
	VertexConsumer m_6299_(RenderType type);

	class BufferSource implements MultiBufferSource {
		private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
		// Vertices of every ended batch, by render type.
		public final Map<RenderType, Integer> drawn = new LinkedHashMap<>();

		@Override
		public VertexConsumer m_6299_(RenderType type) {
			return building.computeIfAbsent(type, key -> {
				BufferBuilder builder = new BufferBuilder(256);
				builder.m_166779_(key.m_173186_(), key.m_110508_());
				return builder;
			});
		}

		// endBatch
		public void m_109911_() {
			for (RenderType type : List.copyOf(building.keySet())) m_109912_(type);
		}

		// endBatch: the batch is ended, its vertices counted and dropped; nothing is drawn
		public void m_109912_(RenderType type) {
			BufferBuilder builder = building.remove(type);
			if (builder != null) drawn.merge(type, builder.m_231175_().vertexCount, Integer::sum);
		}
	}
}
