// Stand-in for Forge's shader registration event (net.minecraftforge.client.event.RegisterShadersEvent): a registered shader counts as loaded at once.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
	private final ResourceProvider resourceProvider;

	public RegisterShadersEvent(ResourceProvider resourceProvider) {
		this.resourceProvider = resourceProvider;
	}

	public ResourceProvider getResourceProvider() {
		return resourceProvider;
	}

	public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) {
		onLoaded.accept(shader);
	}
}
