// Stand-in for the host mod's withered symbiont boss (nonamecrackers2.witherstormmod.common.entity.WitheredSymbiontEntity).
package nonamecrackers2.witherstormmod.common.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class WitheredSymbiontEntity extends PathfinderMob {
	public WitheredSymbiontEntity(EntityType<? extends WitheredSymbiontEntity> type, Level level) {
		super(type, level);
	}
}
