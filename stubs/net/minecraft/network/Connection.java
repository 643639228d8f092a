// Stand-in for Minecraft's network connection (net.minecraft.network.Connection): an in-memory netty channel.
package net.minecraft.network;

import io.netty.channel.Channel;
import io.netty.channel.embedded.EmbeddedChannel;

public class Connection {
	private final Channel channel = new EmbeddedChannel();

	public Channel channel() {
		return channel;
	}
}
