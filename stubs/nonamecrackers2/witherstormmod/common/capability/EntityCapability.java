// Stand-in for the host mod's base of per-entity capabilities (nonamecrackers2.witherstormmod.common.capability.EntityCapability): remembers the owning entity.
package nonamecrackers2.witherstormmod.common.capability;

import net.minecraft.world.entity.Entity;

public abstract class EntityCapability {
	protected final Entity entity;

	protected EntityCapability(Entity entity) {
		this.entity = entity;
	}
}
