// Stand-in for the host mod's cached-draw manager (nonamecrackers2.witherstormmod.client.instancing.RenderBufferer): one instance bound to the client; it extends the mod's RenderBuffererMixin and runs the mixin's render handler where the host's render runs, as the mixin makes it at run time.
package nonamecrackers2.witherstormmod.client.instancing;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.function.Supplier;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;

import com.rensaren.cwsmoptimizations.mixin.RenderBuffererMixin;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class RenderBufferer extends RenderBuffererMixin {
	private static RenderBufferer instance;

	public RenderBufferer(Minecraft mc) {
		try {
			// the mixin shadows the host's mc field: at run time they are one field
			Field field = RenderBuffererMixin.class.getDeclaredField("mc");
			field.setAccessible(true);
			field.set(this, mc);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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

	// The mixin's HEAD handler answers every call; the host's own body is not rebuilt.
	public void render(Object key, RenderType type, Supplier<Boolean> remove, BufferedInstance.Bufferable draw, PoseStack stack, int light, int overlay, float r, float g, float b, float a, boolean independentFaces) {
		woven("cwsm$render", key, type, remove, draw, stack, light, overlay, r, g, b, a, independentFaces, new CallbackInfo("render", true));
	}

	private void woven(String handler, Object... args) {
		try {
			for (Method method : RenderBuffererMixin.class.getDeclaredMethods()) {
				if (method.getName().equals(handler)) {
					method.setAccessible(true);
					method.invoke(this, args);
				}
			}
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException cause ? cause : new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
