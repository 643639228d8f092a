// Stand-in for Minecraft's entity getter (net.minecraft.world.level.entity.LevelEntityGetterAdapter): a level's entities over one lookup.
package net.minecraft.world.level.entity;

import java.util.Collection;
import java.util.UUID;

public class LevelEntityGetterAdapter<T extends EntityAccess> implements LevelEntityGetter<T> {
	private final EntityLookup<T> visibleEntities = new EntityLookup<>();

	public void add(T entity) {
		visibleEntities.add(entity);
	}

	public void remove(T entity) {
		visibleEntities.remove(entity);
	}

	public T get(int id) {
		return visibleEntities.m_156812_(id);
	}

	public T get(UUID id) {
		return visibleEntities.get(id);
	}

	public Collection<T> all() {
		return visibleEntities.all();
	}
}
