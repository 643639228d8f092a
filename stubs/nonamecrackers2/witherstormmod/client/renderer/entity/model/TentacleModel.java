// Stand-in for the host mod's standalone tentacle model (nonamecrackers2.witherstormmod.client.renderer.entity.model.TentacleModel): five stacked segments "segment", "segment2".."segment5".
package nonamecrackers2.witherstormmod.client.renderer.entity.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public class TentacleModel {
	private static final float[] LENGTH = {12.0F, 16.0F, 20.0F, 24.0F, 24.0F};

	// Each segment is a child of the one before, running down -Y from its pivot; widths narrow toward the tip.
	public static LayerDefinition createLayerDefinition() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition parent = mesh.m_171576_();
		for (int i = 0; i < LENGTH.length; i++) {
			float half = 4.0F - i * 0.5F;
			parent = parent.m_171599_(i == 0 ? "segment" : "segment" + (i + 1),
					CubeListBuilder.m_171558_().m_171514_(0, i * 16).m_171488_(-half, -LENGTH[i], -half, half * 2.0F, LENGTH[i], half * 2.0F, new CubeDeformation(0.0F)),
					PartPose.f_171404_);
		}
		return LayerDefinition.m_171565_(mesh, 64, 128);
	}
}
