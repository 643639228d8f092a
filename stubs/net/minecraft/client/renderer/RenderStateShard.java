// Stand-in for Minecraft's render state piece (net.minecraft.client.renderer.RenderStateShard): a name with setup and clear actions.
package net.minecraft.client.renderer;

import java.util.function.Supplier;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.resources.ResourceLocation;

/**
 * The predefined shards and the texture, lightmap, overlay and write-mask classes set and clear
 * nothing here, unlike Minecraft's, which switch blending, textures, lightmap, overlay and write
 * masks.
 */
public abstract class RenderStateShard {
	// NO_TRANSPARENCY
	protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency", () -> {}, () -> {});
	// ADDITIVE_TRANSPARENCY
	protected static final TransparencyStateShard f_110135_ = new TransparencyStateShard("additive_transparency", () -> {}, () -> {});
	// TRANSLUCENT_TRANSPARENCY
	protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> {}, () -> {});
	// RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER: no shader here
	protected static final ShaderStateShard f_234323_ = new ShaderStateShard(() -> null);
	// LIGHTMAP
	protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
	// OVERLAY
	protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
	// COLOR_WRITE
	protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);

	private final String name;
	private final Runnable setupState;
	private final Runnable clearState;

	public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
		this.name = name;
		this.setupState = setupState;
		this.clearState = clearState;
	}

	// setupRenderState
	public void m_110185_() {
		setupState.run();
	}

	// clearRenderState
	public void m_110188_() {
		clearState.run();
	}

	@Override
	public String toString() {
		return name;
	}

	public static class TransparencyStateShard extends RenderStateShard {
		public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	public static class ShaderStateShard extends RenderStateShard {
		public ShaderStateShard(Supplier<ShaderInstance> shader) {
			super("shader", () -> RenderSystem.setShader(shader), () -> {});
		}
	}

	public static class TextureStateShard extends RenderStateShard {
		/**
		 * Texture, blur and mipmap are ignored, so no texture is bound as Minecraft's would.
		 */
		public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
			super("texture", () -> {}, () -> {});
		}
	}

	public static class LightmapStateShard extends RenderStateShard {
		public LightmapStateShard(boolean lightmap) {
			super("lightmap", () -> {}, () -> {});
		}
	}

	public static class OverlayStateShard extends RenderStateShard {
		public OverlayStateShard(boolean overlay) {
			super("overlay", () -> {}, () -> {});
		}
	}

	public static class WriteMaskStateShard extends RenderStateShard {
		public WriteMaskStateShard(boolean color, boolean depth) {
			super("write_mask_state", () -> {}, () -> {});
		}
	}
}
