// Stand-in for Forge's lazy optional (net.minecraftforge.common.util.LazyOptional): a value resolved on first use, or empty.
package net.minecraftforge.common.util;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class LazyOptional<T> {
	private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
	private final Supplier<T> supplier;
	private T value;

	private LazyOptional(Supplier<T> supplier) {
		this.supplier = supplier;
	}

	public static <T> LazyOptional<T> of(Supplier<T> supplier) {
		return supplier == null ? empty() : new LazyOptional<>(supplier);
	}

	@SuppressWarnings("unchecked")
	public static <T> LazyOptional<T> empty() {
		return (LazyOptional<T>) EMPTY;
	}

	private T value() {
		// A supplier returning null is asked again on each use, while Forge's rejects a null
		// result with an exception.
		if (value == null && supplier != null) value = supplier.get();
		return value;
	}

	public void ifPresent(Consumer<? super T> action) {
		T v = value();
		if (v != null) action.accept(v);
	}

	public Optional<T> resolve() {
		return Optional.ofNullable(value());
	}

	public T orElse(T other) {
		T v = value();
		return v != null ? v : other;
	}
}
