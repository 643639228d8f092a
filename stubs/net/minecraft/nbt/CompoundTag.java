// Stand-in for Minecraft's compound NBT tag (net.minecraft.nbt.CompoundTag): only the members this mod calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Named tags with typed getters that fall back to 0, an empty string or a new empty tag on a
 * missing or mismatched key.
 */
public class CompoundTag implements Tag {
	/**
	 * Insertion order drives toString here; Minecraft's compound uses a hash map with no set
	 * order.
	 */
	private final Map<String, Tag> tags = new LinkedHashMap<>();

	private Object value(String key, byte id) {
		return tags.get(key) instanceof ValueTag v && v.id == id ? v.value : null;
	}

	private Number number(String key) {
		return tags.get(key) instanceof ValueTag v && v.value instanceof Number n ? n : 0;
	}

	// put
	public Tag m_128365_(String key, Tag tag) {
		return tags.put(key, tag);
	}

	// putInt
	public void m_128405_(String key, int v) {
		tags.put(key, new ValueTag(ValueTag.INT, v));
	}

	// putLong
	public void m_128356_(String key, long v) {
		tags.put(key, new ValueTag(ValueTag.LONG, v));
	}

	// putFloat
	public void m_128350_(String key, float v) {
		tags.put(key, new ValueTag(ValueTag.FLOAT, v));
	}

	// putBoolean, stored as a byte
	public void m_128379_(String key, boolean v) {
		tags.put(key, new ValueTag(ValueTag.BYTE, (byte) (v ? 1 : 0)));
	}

	// putUUID, stored as four ints
	public void m_128362_(String key, UUID id) {
		long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
		tags.put(key, new ValueTag(ValueTag.INT_ARRAY, new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
	}

	// hasUUID
	public boolean m_128403_(String key) {
		return value(key, ValueTag.INT_ARRAY) instanceof int[] a && a.length == 4;
	}

	// getUUID
	public UUID m_128342_(String key) {
		int[] a = value(key, ValueTag.INT_ARRAY) instanceof int[] arr && arr.length == 4 ? arr : null;
		if (a == null) throw new IllegalArgumentException("Expected UUID-Array to be of length 4");
		return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
	}

	// getInt
	public int m_128451_(String key) {
		return number(key).intValue();
	}

	// getLong
	public long m_128454_(String key) {
		return number(key).longValue();
	}

	// getFloat
	public float m_128457_(String key) {
		return number(key).floatValue();
	}

	// getBoolean
	public boolean m_128471_(String key) {
		return number(key).byteValue() != 0;
	}

	// putString
	public void m_128359_(String key, String v) {
		tags.put(key, new ValueTag(ValueTag.STRING, v));
	}

	// getString
	public String m_128461_(String key) {
		return value(key, ValueTag.STRING) instanceof String s ? s : "";
	}

	// getCompound: an empty, unattached compound when missing
	public CompoundTag m_128469_(String key) {
		return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
	}

	// getList of the given element type: an empty list when missing or of another type
	public ListTag m_128437_(String key, int type) {
		if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
		return new ListTag();
	}

	// remove
	public void remove(String key) {
		tags.remove(key);
	}

	// contains
	public boolean m_128441_(String key) {
		return tags.containsKey(key);
	}

	// contains(key, type): type 99 matches any number
	public boolean m_128425_(String key, int type) {
		Tag t = tags.get(key);
		if (t == null) return false;
		return t.id() == type || type == 99 && t.id() >= 1 && t.id() <= 6;
	}

	@Override
	public byte id() {
		return 10;
	}

	@Override
	public CompoundTag m_6426_() {
		CompoundTag copy = new CompoundTag();
		tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
		return copy;
	}

	@Override
	public long m_263179_() {
		long size = 48;
		for (Map.Entry<String, Tag> e : tags.entrySet()) size += 64 + 2L * e.getKey().length() + e.getValue().m_263179_();
		return size;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CompoundTag c && c.tags.equals(tags);
	}

	@Override
	public int hashCode() {
		return tags.hashCode();
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder("{");
		// Keys are never quoted here, whereas Minecraft quotes keys with characters outside a
		// plain set.
		tags.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':').append(v));
		return b.append('}').toString();
	}
}
