// Stand-in for Forge's indexed message channel (net.minecraftforge.network.simple.SimpleChannel): both sides in one JVM; a send encodes to a buffer, decodes and runs the other side's consumer.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
	// Set by the start/tests: the server player that stands for this JVM's client (the sender of sendToServer).
	public static ServerPlayer clientPlayer;
	// Client-bound messages as each player's client received them, in order.
	public static final Map<ServerPlayer, List<Object>> SENT = new LinkedHashMap<>();

	private final Map<Class<?>, Message<?>> byType = new HashMap<>();
	private final Map<Integer, Message<?>> byIndex = new HashMap<>();

	private record Message<M>(int index, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
	}

	public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
		return new MessageBuilder<>(this, type, index, direction);
	}

	/**
	 * Forge checks whether the connection's negotiated channels include this one; this stub takes
	 * any non-null connection as having it.
	 */
	public boolean isRemotePresent(net.minecraft.network.Connection connection) {
		return connection != null;
	}

	/**
	 * No packet leaves the JVM: for each target player the message is encoded, decoded and handled
	 * right here, so the client handler runs once per player, with a null sender.
	 */
	public <M> void send(PacketDistributor.PacketTarget target, M message) {
		for (ServerPlayer player : target.players.get()) {
			Object received = deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
			if (received != null) SENT.computeIfAbsent(player, p -> new ArrayList<>()).add(received);
		}
	}

	public <M> void sendToServer(M message) {
		deliver(message, NetworkDirection.PLAY_TO_SERVER, clientPlayer);
	}

	@SuppressWarnings("unchecked")
	private <M> Object deliver(M message, NetworkDirection direction, ServerPlayer sender) {
		Message<M> out = (Message<M>) byType.get(message.getClass());
		if (out == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
		ByteBuf raw = Unpooled.buffer();
		try {
			raw.writeByte(out.index());
			out.encoder().accept(message, new FriendlyByteBuf(raw));
			Message<Object> in = (Message<Object>) byIndex.get((int) raw.readUnsignedByte());
			// A message registered for the other direction is dropped by the receiving side.
			if (in.direction() != direction) return null;
			Object decoded = in.decoder().apply(new FriendlyByteBuf(raw));
			NetworkEvent.Context context = new NetworkEvent.Context(sender);
			// Forge queues a consumerMainThread handler onto the main thread and marks the packet
			// handled; here it runs at once, inside the send call.
			in.consumer().accept(decoded, () -> context);
			return decoded;
		} finally {
			raw.release();
		}
	}

	public static class MessageBuilder<M> {
		private final SimpleChannel channel;
		private final Class<M> type;
		private final int index;
		private final NetworkDirection direction;
		private BiConsumer<M, FriendlyByteBuf> encoder;
		private Function<FriendlyByteBuf, M> decoder;
		private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

		MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
			this.channel = channel;
			this.type = type;
			this.index = index;
			this.direction = direction;
		}

		public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
			this.encoder = encoder;
			return this;
		}

		public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
			this.decoder = decoder;
			return this;
		}

		public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
			this.consumer = consumer;
			return this;
		}

		public void add() {
			if (index < 0 || index > 255 || channel.byIndex.containsKey(index)) throw new IllegalStateException("Bad or duplicate message index " + index);
			Message<M> message = new Message<>(index, direction, encoder, decoder, consumer);
			channel.byType.put(type, message);
			channel.byIndex.put(index, message);
		}
	}
}
