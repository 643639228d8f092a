// Stand-in for Minecraft's entity lookup (net.minecraft.world.level.entity.EntityLookup): entities by id and by UUID.
package net.minecraft.world.level.entity;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;

public class EntityLookup<T extends EntityAccess> {
	private final Int2ObjectLinkedOpenHashMap<T> byId = new Int2ObjectLinkedOpenHashMap<>();
	private final Map<UUID, T> byUuid = new HashMap<>();

	public void add(T entity) {
		if (byUuid.putIfAbsent(entity.m_20148_(), entity) == null) {
			byId.put(entity.m_19879_(), entity);
		}
	}

	public void remove(T entity) {
		byUuid.remove(entity.m_20148_(), entity);
		byId.remove(entity.m_19879_(), entity);
	}

	// getEntity(id)
	public T m_156812_(int id) {
		return byId.get(id);
	}

	public T get(UUID id) {
		return byUuid.get(id);
	}

	// every entity, in the order added
	public Collection<T> all() {
		return byId.values();
	}
}
