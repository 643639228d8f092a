// Stand-in for Minecraft's enum property (net.minecraft.world.level.block.state.properties.EnumProperty).
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
	/**
	 * Minecraft builds these through static create methods instead.
	 */
	@SafeVarargs
	public EnumProperty(String name, T... values) {
		super(name, values[0].getDeclaringClass(), List.of(values));
	}
}
