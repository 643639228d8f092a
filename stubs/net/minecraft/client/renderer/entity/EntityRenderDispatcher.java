// Stand-in for Minecraft's entity render dispatcher (net.minecraft.client.renderer.entity.EntityRenderDispatcher): renderers by entity type.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
	private static final EntityRenderer<Entity> NONE = new EntityRenderer<>(new EntityRendererProvider.Context()) {
		@Override
		public ResourceLocation m_5478_(Entity entity) {
			return null;
		}
	};
	// renderers: a type with none registered gets one that draws nothing
	public final Map<EntityType<?>, EntityRenderer<?>> f_114362_ = new HashMap<>();

	// getRenderer
	@SuppressWarnings("unchecked")
	public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
		EntityRenderer<?> renderer = f_114362_.get(entity.m_6095_());
		return renderer == null ? NONE : (EntityRenderer<? super T>) renderer;
	}

	// getPackedLightCoords: no light engine here, so everything is fully lit
	public int m_114394_(Entity entity, float partialTick) {
		return 0xF000F0;
	}

	// shouldRenderHitBoxes
	public boolean m_114377_() {
		return false;
	}
}
