// Stand-in for Minecraft's render type (net.minecraft.client.renderer.RenderType): named format/mode pairs; factories return one instance per name and texture.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;

/**
 * Factory types here have an empty state, so setting them up changes nothing, unlike Minecraft's,
 * which set shader, texture, blending and more per type.
 */
public abstract class RenderType extends RenderStateShard {
	private static final Map<String, RenderType> TYPES = new HashMap<>();
	private final VertexFormat format;
	private final VertexFormat.Mode mode;

	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		super(name, setupState, clearState);
		this.format = format;
		this.mode = mode;
	}

	private static synchronized RenderType cached(String name, VertexFormat format) {
		return TYPES.computeIfAbsent(name, key -> new CompositeRenderType(key, format, VertexFormat.Mode.QUADS, CompositeState.m_110628_().m_110691_(false)));
	}

	// solid
	public static RenderType m_110451_() {
		return cached("solid", DefaultVertexFormat.f_85811_);
	}

	// cutoutMipped
	public static RenderType m_110457_() {
		return cached("cutout_mipped", DefaultVertexFormat.f_85811_);
	}

	// cutout
	public static RenderType m_110463_() {
		return cached("cutout", DefaultVertexFormat.f_85811_);
	}

	// entityCutout
	public static RenderType m_110446_(ResourceLocation texture) {
		return cached("entity_cutout:" + texture, DefaultVertexFormat.f_85812_);
	}

	// entityCutoutNoCull
	public static RenderType m_110458_(ResourceLocation texture) {
		return cached("entity_cutout_no_cull:" + texture, DefaultVertexFormat.f_85812_);
	}

	// eyes
	public static RenderType m_110488_(ResourceLocation texture) {
		return cached("eyes:" + texture, DefaultVertexFormat.f_85812_);
	}

	// create
	public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		return new CompositeRenderType(name, format, mode, state);
	}

	// format
	public VertexFormat m_110508_() {
		return format;
	}

	// mode
	public VertexFormat.Mode m_173186_() {
		return mode;
	}

	static final class CompositeRenderType extends RenderType {
		CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, CompositeState state) {
			super(name, format, mode, 256, false, false, () -> state.shards.forEach(RenderStateShard::m_110185_), () -> state.shards.forEach(RenderStateShard::m_110188_));
		}
	}

	public static final class CompositeState {
		final List<RenderStateShard> shards;

		private CompositeState(List<RenderStateShard> shards) {
			this.shards = shards;
		}

		// builder
		public static CompositeStateBuilder m_110628_() {
			return new CompositeStateBuilder();
		}

		/**
		 * Keeps shards in call order, adds a second shard when a setter repeats and ignores the
		 * outline flag; Minecraft's builder holds one shard per kind, fills defaults and lists
		 * them in a fixed order.
		 */
		public static class CompositeStateBuilder {
			private final List<RenderStateShard> shards = new ArrayList<>();

			private CompositeStateBuilder add(RenderStateShard shard) {
				shards.add(shard);
				return this;
			}

			// setShaderState
			public CompositeStateBuilder m_173292_(ShaderStateShard shard) {
				return add(shard);
			}

			// setTextureState
			public CompositeStateBuilder m_173290_(TextureStateShard shard) {
				return add(shard);
			}

			// setTransparencyState
			public CompositeStateBuilder m_110685_(TransparencyStateShard shard) {
				return add(shard);
			}

			// setLightmapState
			public CompositeStateBuilder m_110671_(LightmapStateShard shard) {
				return add(shard);
			}

			// setOverlayState
			public CompositeStateBuilder m_110677_(OverlayStateShard shard) {
				return add(shard);
			}

			// setWriteMaskState
			public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) {
				return add(shard);
			}

			// createCompositeState
			public CompositeState m_110691_(boolean outline) {
				return new CompositeState(List.copyOf(shards));
			}
		}
	}
}
