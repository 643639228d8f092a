// Stand-in for Minecraft's block state property (net.minecraft.world.level.block.state.properties.Property): a name and its allowed values.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
	private final String name;
	private final Class<T> type;
	private final List<T> values;

	protected Property(String name, Class<T> type, List<T> values) {
		this.name = name;
		this.type = type;
		this.values = List.copyOf(values);
	}

	public Class<T> type() {
		return type;
	}

	// the allowed values; the first is the default
	public List<T> values() {
		return values;
	}

	@Override
	public String toString() {
		return name;
	}
}
