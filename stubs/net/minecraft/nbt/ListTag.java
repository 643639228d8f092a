// Stand-in for Minecraft's list NBT tag (net.minecraft.nbt.ListTag): only the members this mod calls.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
	private final List<Tag> list = new ArrayList<>();
	private byte type;

	// the id of the element type, 0 while empty
	byte elementType() {
		return list.isEmpty() ? 0 : type;
	}

	private Tag check(Tag t) {
		if (!list.isEmpty() && t.id() != type) throw new UnsupportedOperationException("Trying to add tag of type " + t.id() + " to list of " + type);
		type = t.id();
		return t;
	}

	@Override
	public Tag get(int i) {
		return list.get(i);
	}

	@Override
	public Tag set(int i, Tag t) {
		return list.set(i, check(t));
	}

	@Override
	public void add(int i, Tag t) {
		list.add(i, check(t));
	}

	@Override
	public Tag remove(int i) {
		return list.remove(i);
	}

	@Override
	public int size() {
		return list.size();
	}

	// getCompound(index): an empty compound when out of range or not a compound
	public CompoundTag m_128728_(int i) {
		return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
	}

	@Override
	public byte id() {
		return 9;
	}

	@Override
	public ListTag m_6426_() {
		ListTag copy = new ListTag();
		for (Tag t : list) copy.add(t.m_6426_());
		return copy;
	}

	@Override
	public long m_263179_() {
		long size = 37 + 4L * list.size();
		for (Tag t : list) size += t.m_263179_();
		return size;
	}
}
