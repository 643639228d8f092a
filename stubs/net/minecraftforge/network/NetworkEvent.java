// Stand-in for Forge's network event holder (net.minecraftforge.network.NetworkEvent): the Context handed to message consumers.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
	public static class Context {
		private final ServerPlayer sender;

		public Context(ServerPlayer sender) {
			this.sender = sender;
		}

		// The sending player of a client-to-server message; null on client-bound messages.
		public ServerPlayer getSender() {
			return sender;
		}
	}
}
