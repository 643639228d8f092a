// Stand-in for Minecraft's game rules (net.minecraft.world.level.GameRules): registered keys with typed values held per rule set.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.server.MinecraftServer;

public class GameRules {
	private static final Map<Key<?>, Type<?>> TYPES = new LinkedHashMap<>();
	// RULE_MOBGRIEFING
	public static final Key<BooleanValue> f_46132_ = m_46189_("mobGriefing", Category.MOBS, BooleanValue.m_46250_(true));
	// RULE_DOMOBSPAWNING
	public static final Key<BooleanValue> RULE_DOMOBSPAWNING = m_46189_("doMobSpawning", Category.SPAWNING, BooleanValue.m_46250_(true));
	// RULE_DAYLIGHT
	public static final Key<BooleanValue> f_46140_ = m_46189_("doDaylightCycle", Category.UPDATES, BooleanValue.m_46250_(true));

	private final Map<Key<?>, Value<?>> values = new HashMap<>();

	// register
	public static synchronized <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
		Key<T> key = new Key<>(name, category);
		for (Key<?> other : TYPES.keySet()) {
			if (other.id.equals(name)) {
				throw new IllegalStateException("Duplicate game rule registration for " + name);
			}
		}
		TYPES.put(key, type);
		return key;
	}

	// getRule: a rule registered after this set was made starts at its default
	@SuppressWarnings("unchecked")
	public synchronized <T extends Value<T>> T m_46170_(Key<T> key) {
		Type<T> type = (Type<T>) TYPES.get(key);
		// An unregistered key throws here, whereas Minecraft's getRule looks it up in a map filled
		// for every rule when the set is built and gives null.
		if (type == null) {
			throw new IllegalArgumentException("Unknown game rule " + key);
		}
		return (T) values.computeIfAbsent(key, k -> type.factory.apply(type));
	}

	// getBoolean
	public boolean m_46207_(Key<BooleanValue> key) {
		return m_46170_(key).get();
	}

	public enum Category {
		PLAYER, MOBS, SPAWNING, DROPS, UPDATES, CHAT, MISC
	}

	public static final class Key<T extends Value<T>> {
		final String id;
		private final Category category;

		Key(String id, Category category) {
			this.id = id;
			this.category = category;
		}

		@Override
		public String toString() {
			return id;
		}
	}

	public static final class Type<T extends Value<T>> {
		final Function<Type<T>, T> factory;

		Type(Function<Type<T>, T> factory) {
			this.factory = factory;
		}
	}

	public abstract static class Value<T extends Value<T>> {
		protected final Type<T> type;

		protected Value(Type<T> type) {
			this.type = type;
		}
	}

	public static class BooleanValue extends Value<BooleanValue> {
		private boolean value;

		public BooleanValue(Type<BooleanValue> type, boolean value) {
			super(type);
			this.value = value;
		}

		// create
		public static Type<BooleanValue> m_46250_(boolean initial) {
			return new Type<>(type -> new BooleanValue(type, initial));
		}

		public boolean get() {
			return value;
		}

		// set
		public void m_46246_(boolean value, MinecraftServer server) {
			// The server is ignored here, whereas Minecraft's set also runs the rule's change
			// callback with it.
			this.value = value;
		}
	}
}
