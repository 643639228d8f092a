// Stand-in for Minecraft's synced entity data (net.minecraft.network.syncher.SynchedEntityData): values by accessor.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

public class SynchedEntityData {
	private final Map<EntityDataAccessor<?>, Object> values = new HashMap<>();

	// set(accessor, value, force)
	public <T> void m_276349_(EntityDataAccessor<T> accessor, T value, boolean force) {
		values.put(accessor, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(EntityDataAccessor<T> accessor) {
		return (T) values.get(accessor);
	}
}
