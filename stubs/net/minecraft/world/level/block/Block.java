// Stand-in for Minecraft's block (net.minecraft.world.level.block.Block): its properties, canonical states and the traits this mod tests.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
	final List<Property<?>> properties;
	private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
	private final BlockState defaultState;
	// whether entities collide with it, a face can carry things and it stops motion
	public final boolean solid;
	// whether placing a block may simply overwrite it
	public final boolean replaceable;
	public final Set<TagKey<Block>> tags = new HashSet<>();

	public Block() {
		this(true, false);
	}

	protected Block(boolean solid, boolean replaceable, Property<?>... properties) {
		this.solid = solid;
		this.replaceable = replaceable;
		this.properties = List.of(properties);
		Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
		for (Property<?> property : properties) {
			values.put(property, property.values().get(0));
		}
		defaultState = state(values);
	}

	// the one state object for these property values
	public BlockState state(Map<Property<?>, Comparable<?>> values) {
		return states.computeIfAbsent(Map.copyOf(values), v -> new BlockState(this, v));
	}

	// defaultBlockState
	public BlockState m_49966_() {
		return defaultState;
	}
}
