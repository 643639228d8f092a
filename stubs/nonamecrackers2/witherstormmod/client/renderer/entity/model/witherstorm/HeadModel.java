// Stand-in for the host mod's storm head model (nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.HeadModel): the head part with its jaws, scale and idle offset.
package nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HeadModel<T extends LivingEntity> {
	public float scale = 1.0F;
	public float animationOffset;
	protected final ModelPart head;
	protected final ModelPart lower;

	// The root holds the "upperJaw" and "lowerJaw" children.
	public HeadModel(ModelPart root) {
		this.head = root;
		this.lower = root.m_171324_("lowerJaw");
	}

	public ModelPart root() {
		return this.head;
	}
}
