// Stand-in for Forge's config spec (net.minecraftforge.common.ForgeConfigSpec): typed values with defaults and ranges, kept in a TOML file once loaded.
package net.minecraftforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;

public class ForgeConfigSpec {
	private final List<ConfigValue<?>> values;
	private final Map<List<String>, String> comments;
	private Path file;

	private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
		this.values = values;
		this.comments = comments;
	}

	// Reads the file (missing or invalid entries fall back to their defaults) and writes it back complete.
	public void load(Path file) {
		CommentedConfig data = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);
		for (ConfigValue<?> value : values) value.read(data.get(value.path));
		this.file = file;
		save();
	}

	public void save() {
		// Before load this returns doing nothing, while Forge's save checks that a config is
		// assigned and throws when none is.
		if (file == null) return;
		CommentedConfig data = TomlFormat.newConfig();
		for (ConfigValue<?> value : values) data.set(value.path, value.value);
		comments.forEach(data::setComment);
		try {
			if (file.getParent() != null) Files.createDirectories(file.getParent());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		TomlFormat.instance().createWriter().write(data, file, WritingMode.REPLACE);
	}

	public static class Builder {
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private final Map<List<String>, String> comments = new HashMap<>();
		private final List<String> path = new ArrayList<>();
		private String comment;

		public Builder comment(String... lines) {
			comment = String.join("\n", lines);
			return this;
		}

		/**
		 * Takes the name as one key, dots included, while Forge's push and define split a dotted
		 * name into nested keys.
		 */
		public Builder push(String name) {
			path.add(name);
			takeComment();
			return this;
		}

		public Builder pop() {
			path.remove(path.size() - 1);
			return this;
		}

		private List<String> takeComment() {
			List<String> at = List.copyOf(path);
			if (comment != null) comments.put(at, comment);
			comment = null;
			return at;
		}

		private <V extends ConfigValue<?>> V add(String name, V value) {
			path.add(name);
			value.path = takeComment();
			path.remove(path.size() - 1);
			values.add(value);
			return value;
		}

		public BooleanValue define(String name, boolean initial) {
			return add(name, new BooleanValue(initial));
		}

		public IntValue defineInRange(String name, int initial, int min, int max) {
			return add(name, new IntValue(initial, min, max));
		}

		public DoubleValue defineInRange(String name, double initial, double min, double max) {
			return add(name, new DoubleValue(initial, min, max));
		}

		public ForgeConfigSpec build() {
			return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(comments));
		}
	}

	public static class ConfigValue<T> {
		private final T initial;
		private final Function<Object, T> convert;
		private final Predicate<T> valid;
		List<String> path;
		T value;

		ConfigValue(T initial, Function<Object, T> convert, Predicate<T> valid) {
			this.initial = initial;
			this.convert = convert;
			this.valid = valid;
			this.value = initial;
		}

		void read(Object raw) {
			T read = raw == null ? null : convert.apply(raw);
			value = read != null && valid.test(read) ? read : initial;
		}

		public T get() {
			return value;
		}

		public void set(T value) {
			this.value = value;
		}

		public T getDefault() {
			return initial;
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(boolean initial) {
			super(initial, raw -> raw instanceof Boolean b ? b : null, b -> true);
		}
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(int initial, int min, int max) {
			super(initial, raw -> raw instanceof Number n && n.longValue() == n.doubleValue() && n.longValue() >= Integer.MIN_VALUE && n.longValue() <= Integer.MAX_VALUE ? n.intValue() : null, v -> v >= min && v <= max);
		}
	}

	public static class DoubleValue extends ConfigValue<Double> {
		DoubleValue(double initial, double min, double max) {
			super(initial, raw -> raw instanceof Number n ? n.doubleValue() : null, v -> v >= min && v <= max);
		}
	}
}
