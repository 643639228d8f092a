// Stand-in for Forge's client connection events (net.minecraftforge.client.event.ClientPlayerNetworkEvent): logout and player clone.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
	public static class LoggingOut extends ClientPlayerNetworkEvent {
	}

	public static class Clone extends ClientPlayerNetworkEvent {
	}
}
