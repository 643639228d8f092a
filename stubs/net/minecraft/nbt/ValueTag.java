// Stand-in for Minecraft's primitive NBT tags (numbers, strings, int arrays) in one class.
package net.minecraft.nbt;

/**
 * Holds one number, string or int array under its tag id; copy clones only int arrays and shares
 * the rest.
 */
final class ValueTag implements Tag {
	static final byte BYTE = 1, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, STRING = 8, INT_ARRAY = 11;

	final byte id;
	final Object value;

	ValueTag(byte id, Object value) {
		this.id = id;
		this.value = value;
	}

	@Override
	public byte id() {
		return id;
	}

	@Override
	public Tag m_6426_() {
		return value instanceof int[] a ? new ValueTag(id, a.clone()) : this;
	}

	@Override
	public long m_263179_() {
		if (value instanceof String s) return 36 + 2L * s.length();
		if (value instanceof int[] a) return 24 + 4L * a.length;
		return 16;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof ValueTag v && v.id == id && java.util.Objects.deepEquals(v.value, value);
	}

	@Override
	public int hashCode() {
		return value instanceof int[] a ? java.util.Arrays.hashCode(a) : value.hashCode();
	}

	@Override
	public String toString() {
		if (value instanceof String s) return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
		if (value instanceof int[] a) return "[I;" + java.util.Arrays.toString(a).replaceAll("[\\[\\] ]", "") + "]";
		String suffix = switch (id) {
			case BYTE -> "b";
			case LONG -> "L";
			case FLOAT -> "f";
			case DOUBLE -> "d";
			default -> "";
		};
		return value + suffix;
	}
}
