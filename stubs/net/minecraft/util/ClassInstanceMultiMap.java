// Stand-in for Minecraft's class-indexed collection (net.minecraft.util.ClassInstanceMultiMap): only the members this mod calls.
package net.minecraft.util;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ClassInstanceMultiMap<T> extends AbstractCollection<T> {
	private final Class<T> baseClass;
	private final List<T> all = new ArrayList<>();

	public ClassInstanceMultiMap(Class<T> baseClass) {
		this.baseClass = baseClass;
	}

	@Override
	public boolean add(T value) {
		return all.add(value);
	}

	@Override
	public boolean remove(Object value) {
		return all.remove(value);
	}

	// find: every held value of the class, in insertion order
	public <S> Collection<S> m_13533_(Class<S> type) {
		if (!baseClass.isAssignableFrom(type)) throw new IllegalArgumentException("Don't know how to search for " + type);
		List<S> out = new ArrayList<>();
		for (T value : all) {
			if (type.isInstance(value)) out.add(type.cast(value));
		}
		return out;
	}

	@Override
	public Iterator<T> iterator() {
		return all.iterator();
	}

	@Override
	public int size() {
		return all.size();
	}
}
