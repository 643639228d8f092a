// Stand-in for Minecraft's entity renderer factory (net.minecraft.client.renderer.entity.EntityRendererProvider) and its context.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
	// create
	EntityRenderer<T> m_174009_(Context context);

	class Context {
	}
}
