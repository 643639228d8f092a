// Stand-in for the host mod's lit formidibomb entity (nonamecrackers2.witherstormmod.common.entity.FormidibombEntity).
package nonamecrackers2.witherstormmod.common.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class FormidibombEntity extends Entity {
	public FormidibombEntity(EntityType<? extends FormidibombEntity> type, Level level) {
		super(type, level);
	}
}
