// Stand-in for the host mod's tracked-entity list (nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.PersistentTrackedEntities): entities the storm is pulling in.
package nonamecrackers2.witherstormmod.common.entity.ai.witherstorm;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;

public class PersistentTrackedEntities {
	private List<Entity> currentTrackedEntities = new ArrayList<>();

	public List<Entity> getCurrentTrackedEntities() {
		return this.currentTrackedEntities;
	}

	public boolean contains(Entity entity) {
		return this.currentTrackedEntities.contains(entity);
	}

	public void stopTrackingEntity(Entity entity) {
		this.currentTrackedEntities.remove(entity);
	}
}
