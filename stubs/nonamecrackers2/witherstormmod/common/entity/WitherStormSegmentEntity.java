// Stand-in for the host mod's storm segment (nonamecrackers2.witherstormmod.common.entity.WitherStormSegmentEntity): a storm piece split off the main body.
package nonamecrackers2.witherstormmod.common.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class WitherStormSegmentEntity extends WitherStormEntity {
	public WitherStormSegmentEntity(EntityType<? extends WitherStormSegmentEntity> type, Level level) {
		super(type, level);
	}
}
