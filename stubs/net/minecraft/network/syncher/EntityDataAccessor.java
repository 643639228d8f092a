// Stand-in for Minecraft's synced data key (net.minecraft.network.syncher.EntityDataAccessor): an id for a synced entity value.
package net.minecraft.network.syncher;

public class EntityDataAccessor<T> {
	private final int id;

	public EntityDataAccessor(int id) {
		this.id = id;
	}

	public int id() {
		return id;
	}
}
