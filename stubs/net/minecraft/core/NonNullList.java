// Stand-in for Minecraft's non-null list (net.minecraft.core.NonNullList): only the members this mod calls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.List;
import java.util.Objects;

/**
 * Rejects nulls; clear refills each slot with the default, or empties the list without one.
 */
public class NonNullList<E> extends AbstractList<E> {
	private final List<E> list;
	private final E defaultValue;

	protected NonNullList(List<E> list, E defaultValue) {
		this.list = list;
		this.defaultValue = defaultValue;
	}

	@Override
	public E get(int i) {
		return list.get(i);
	}

	@Override
	public E set(int i, E value) {
		return list.set(i, Objects.requireNonNull(value));
	}

	@Override
	public void add(int i, E value) {
		list.add(i, Objects.requireNonNull(value));
	}

	@Override
	public E remove(int i) {
		return list.remove(i);
	}

	@Override
	public int size() {
		return list.size();
	}

	@Override
	public void clear() {
		if (defaultValue == null) {
			super.clear();
		} else {
			for (int i = 0; i < size(); i++) {
				set(i, defaultValue);
			}
		}
	}
}
