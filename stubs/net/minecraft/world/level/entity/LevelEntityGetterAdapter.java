// Stand-in for Minecraft's entity getter (net.minecraft.world.level.entity.LevelEntityGetterAdapter): a level's entities over one lookup and one section, with the mod's index and accessor mixins as they make it at run time.
package net.minecraft.world.level.entity;

import java.util.Collection;
import java.util.UUID;

import com.rensaren.cwsmoptimizations.mixin.LevelEntityGetterStormIndexMixin;
import com.rensaren.cwsmoptimizations.mixin.VisibleLookupAccessor;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.phys.AABB;

public class LevelEntityGetterAdapter<T extends EntityAccess> extends LevelEntityGetterStormIndexMixin implements LevelEntityGetter<T>, VisibleLookupAccessor {
	private final EntityLookup<T> visibleEntities = new EntityLookup<>();
	@SuppressWarnings("unchecked")
	private final EntitySection<T> section = new EntitySection<>((Class<T>) EntityAccess.class);

	@Override
	public EntityLookup<?> cwsm$visibleLookup() {
		return visibleEntities;
	}

	public void add(T entity) {
		visibleEntities.add(entity);
		section.add(entity);
	}

	public void remove(T entity) {
		visibleEntities.remove(entity);
		section.remove(entity);
	}

	public T get(int id) {
		return visibleEntities.m_156812_(id);
	}

	// get(test, box, consumer): the entities of the type in the box
	public <U extends T> void get(EntityTypeTest<T, U> test, AABB box, AbortableIterationConsumer<U> consumer) {
		section.getEntities(test, box, consumer);
	}

	public T get(UUID id) {
		return visibleEntities.get(id);
	}

	public Collection<T> all() {
		return visibleEntities.all();
	}
}
