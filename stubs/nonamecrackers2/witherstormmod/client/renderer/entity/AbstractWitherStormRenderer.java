// Stand-in for the host mod's storm renderer base (nonamecrackers2.witherstormmod.client.renderer.entity.AbstractWitherStormRenderer): its model and pose transforms; draws nothing.
package nonamecrackers2.witherstormmod.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;

import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.AbstractWitherStormModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public abstract class AbstractWitherStormRenderer<T extends WitherStormEntity, M extends AbstractWitherStormModel<T>> extends EntityRenderer<T> {
	protected final M model;

	protected AbstractWitherStormRenderer(EntityRendererProvider.Context context, M model) {
		super(context);
		this.model = model;
	}

	@SuppressWarnings("unchecked")
	public AbstractWitherStormModel<WitherStormEntity> fetchModel(WitherStormEntity storm) {
		return (AbstractWitherStormModel<WitherStormEntity>) (Object) this.model;
	}

	// Turns the body to its yaw, facing away from the viewer as living entities do.
	protected void setupRotations(T entity, PoseStack pose, float ageInTicks, float bodyYaw, float partialTicks) {
		pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
	}

	protected void scale(T entity, PoseStack pose, float partialTicks) {
	}
}
