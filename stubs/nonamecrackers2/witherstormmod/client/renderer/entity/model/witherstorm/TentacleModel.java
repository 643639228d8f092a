// Stand-in for the host mod's storm tentacle model (nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.TentacleModel): a chain of segments "segment1".."segment6" under one root.
package nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm;

import net.minecraft.client.model.geom.ModelPart;

public class TentacleModel {
	public final ModelPart tentacle;
	public float scale = 1.0F;

	public TentacleModel(ModelPart tentacle) {
		this.tentacle = tentacle;
	}
}
