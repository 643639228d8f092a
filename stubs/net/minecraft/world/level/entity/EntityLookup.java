// Stand-in for Minecraft's entity lookup (net.minecraft.world.level.entity.EntityLookup): entities by id and by UUID, with the mod's storm and chunk-loader index woven in as its mixin is at run time.
package net.minecraft.world.level.entity;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.rensaren.cwsmoptimizations.mixin.EntityLookupStormIndexMixin;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class EntityLookup<T extends EntityAccess> extends EntityLookupStormIndexMixin {
	private final Int2ObjectLinkedOpenHashMap<T> byId = new Int2ObjectLinkedOpenHashMap<>();
	private final Map<UUID, T> byUuid = new HashMap<>();

	public void add(T entity) {
		if (byUuid.putIfAbsent(entity.m_20148_(), entity) == null) {
			byId.put(entity.m_19879_(), entity);
		}
		woven("cwsm$added", entity);
	}

	public void remove(T entity) {
		byUuid.remove(entity.m_20148_(), entity);
		byId.remove(entity.m_19879_(), entity);
		woven("cwsm$removed", entity);
	}

	// runs the mixin's handler injected at the return of add or remove
	private void woven(String handler, T entity) {
		try {
			Method method = EntityLookupStormIndexMixin.class.getDeclaredMethod(handler, EntityAccess.class, CallbackInfo.class);
			method.setAccessible(true);
			method.invoke(this, entity, new CallbackInfo(handler, false));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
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
