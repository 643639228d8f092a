// Stand-in for the host mod's storm body model (nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.AbstractWitherStormModel): mass, heads and tentacles, drawn part by part.
package nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm;

import java.util.function.Predicate;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.client.model.geom.ModelPart;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public abstract class AbstractWitherStormModel<T extends WitherStormEntity> {
	public final Int2ObjectMap<HeadModel<T>> heads = new Int2ObjectArrayMap<>();
	protected TentacleModel[] tentacles;
	protected final ModelPart mass;

	protected AbstractWitherStormModel(ModelPart mass, TentacleModel[] tentacles) {
		this.mass = mass;
		this.tentacles = tentacles;
	}

	public ModelPart getMassModel(WitherStormEntity storm) {
		return this.mass;
	}

	protected void transformForMirrored(PoseStack stack, boolean mirrored) {
		if (mirrored)
			stack.m_85841_(-1.0F, 1.0F, 1.0F);
	}

	public void scaleMass(PoseStack stack) {
	}

	public void scaleTentacles(PoseStack stack, TentacleModel tentacle) {
		stack.m_85841_(tentacle.scale, tentacle.scale, tentacle.scale);
	}

	public void renderHeads(Predicate<Integer> filter, WitherStormEntity entity, PoseStack stack, VertexConsumer consumer, int overlay, int light, float r, float g, float b, float a) {
		for (int id : this.heads.keySet())
			if (filter.test(id))
				this.renderHead(id, entity, stack, consumer, overlay, light, r, g, b, a);
	}

	public void renderHead(int id, WitherStormEntity entity, PoseStack stack, VertexConsumer consumer, int overlay, int light, float r, float g, float b, float a) {
		HeadModel<T> head = this.heads.get(id);
		if (head == null)
			return;
		stack.m_85836_();
		stack.m_85841_(head.scale, head.scale, head.scale);
		head.root().m_104306_(stack, consumer, light, overlay, r, g, b, a);
		stack.m_85849_();
	}
}
