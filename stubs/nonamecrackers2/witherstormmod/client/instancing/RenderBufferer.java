// Stand-in for the host mod's cached-draw manager (nonamecrackers2.witherstormmod.client.instancing.RenderBufferer): keeps one instance per key and counts them; draws nothing. Implements the mod's BufferedDrawAccess as the mod's RenderBuffererMixin makes it at run time.
package nonamecrackers2.witherstormmod.client.instancing;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;

import com.rensaren.cwsmoptimizations.client.BufferedDrawAccess;
import com.rensaren.cwsmoptimizations.client.BufferedDrawEngine;

public class RenderBufferer implements BufferedDrawAccess {
	private static RenderBufferer instance;
	private final Minecraft mc;
	private final Map<Object, BufferedInstance> instances = new HashMap<>();
	private boolean noFog;
	private boolean tempDisabled;
	private boolean useAsyncBuilder;
	private boolean flipFaces;
	private boolean cullFaces = true;
	private BufferedDrawEngine engine;

	public RenderBufferer(Minecraft mc) {
		this.mc = mc;
	}

	@Override
	public BufferedDrawEngine cwsm$getEngine() {
		if (engine == null)
			engine = new BufferedDrawEngine(mc);
		return engine;
	}

	public static RenderBufferer getInstance() {
		if (instance == null)
			instance = new RenderBufferer(Minecraft.m_91087_());
		return instance;
	}

	public static void buildAndOrRender(Object key, RenderType type, Supplier<Boolean> remove, BufferedInstance.Bufferable draw, PoseStack stack, int light, int overlay, float r, float g, float b, float a) {
		buildAndOrRender(key, type, remove, draw, stack, light, overlay, r, g, b, a, false);
	}

	public static void buildAndOrRender(Object key, RenderType type, Supplier<Boolean> remove, BufferedInstance.Bufferable draw, PoseStack stack, int light, int overlay, float r, float g, float b, float a, boolean independentFaces) {
		getInstance().render(key, type, remove, draw, stack, light, overlay, r, g, b, a, independentFaces);
	}

	// The first call for a key keeps an instance; the one-shot flags apply to this call only.
	public void render(Object key, RenderType type, Supplier<Boolean> remove, BufferedInstance.Bufferable draw, PoseStack stack, int light, int overlay, float r, float g, float b, float a, boolean independentFaces) {
		if (!this.tempDisabled)
			this.instances.computeIfAbsent(key, k -> new BufferedInstance(type, draw, remove));
		this.noFog = false;
		this.tempDisabled = false;
		this.useAsyncBuilder = false;
	}
}
