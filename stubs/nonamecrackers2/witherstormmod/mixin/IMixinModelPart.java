// Stand-in for the host mod's model part accessor (nonamecrackers2.witherstormmod.mixin.IMixinModelPart): a part's children and cubes.
package nonamecrackers2.witherstormmod.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

public interface IMixinModelPart {
	Map<String, ModelPart> getChildren();

	List<ModelPart.Cube> getCubes();
}
