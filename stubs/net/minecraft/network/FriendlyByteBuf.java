// Stand-in for Minecraft's packet byte buffer (net.minecraft.network.FriendlyByteBuf): wraps a Netty ByteBuf; only the members this mod calls.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import io.netty.buffer.ByteBuf;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;

/**
 * Wraps a Netty buffer with Minecraft's wire formats: VarInts, UUIDs as two longs, block positions
 * as packed longs and resource locations as length-prefixed UTF-8.
 */
public class FriendlyByteBuf {
	private static final int MAX_STRING = 32767;
	private final ByteBuf source;

	public FriendlyByteBuf(ByteBuf source) {
		this.source = source;
	}

	public FriendlyByteBuf writeBoolean(boolean v) {
		source.writeBoolean(v);
		return this;
	}

	public FriendlyByteBuf writeByte(int v) {
		source.writeByte(v);
		return this;
	}

	public FriendlyByteBuf writeInt(int v) {
		source.writeInt(v);
		return this;
	}

	public FriendlyByteBuf writeLong(long v) {
		source.writeLong(v);
		return this;
	}

	public FriendlyByteBuf writeFloat(float v) {
		source.writeFloat(v);
		return this;
	}

	public FriendlyByteBuf writeDouble(double v) {
		source.writeDouble(v);
		return this;
	}

	public boolean readBoolean() {
		return source.readBoolean();
	}

	public byte readByte() {
		return source.readByte();
	}

	public int readInt() {
		return source.readInt();
	}

	public long readLong() {
		return source.readLong();
	}

	public float readFloat() {
		return source.readFloat();
	}

	public double readDouble() {
		return source.readDouble();
	}

	// writeVarInt: seven bits a byte, low groups first, high bit set while more follow
	public FriendlyByteBuf m_130130_(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		writeByte(value);
		return this;
	}

	// readVarInt
	public int m_130242_() {
		int value = 0;
		for (int i = 0; i < 5; i++) {
			byte b = readByte();
			value |= (b & 0x7F) << 7 * i;
			if ((b & 0x80) == 0) return value;
		}
		throw new DecoderException("VarInt too big");
	}

	// writeUUID
	public FriendlyByteBuf m_130077_(UUID id) {
		writeLong(id.getMostSignificantBits());
		writeLong(id.getLeastSignificantBits());
		return this;
	}

	// readUUID
	public UUID m_130259_() {
		return new UUID(readLong(), readLong());
	}

	// writeBlockPos
	public FriendlyByteBuf m_130064_(BlockPos pos) {
		writeLong(pos.m_121878_());
		return this;
	}

	// readBlockPos
	public BlockPos m_130135_() {
		return BlockPos.m_122022_(readLong());
	}

	// writeResourceLocation, as a length-prefixed UTF-8 string
	public FriendlyByteBuf m_130085_(ResourceLocation id) {
		String s = id.toString();
		if (s.length() > MAX_STRING) throw new EncoderException("String too big (was " + s.length() + " characters, max " + MAX_STRING + ")");
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		m_130130_(bytes.length);
		source.writeBytes(bytes);
		return this;
	}

	// readResourceLocation
	public ResourceLocation m_130281_() {
		int length = m_130242_();
		if (length < 0 || length > MAX_STRING * 3) throw new DecoderException("The received encoded string buffer length is invalid: " + length);
		if (length > source.readableBytes()) throw new DecoderException("Not enough bytes for a string of length " + length);
		byte[] bytes = new byte[length];
		source.readBytes(bytes);
		// Unlike Minecraft, the decoded string is not checked against the 32767-character limit,
		// only its byte length.
		return new ResourceLocation(new String(bytes, StandardCharsets.UTF_8));
	}
}
