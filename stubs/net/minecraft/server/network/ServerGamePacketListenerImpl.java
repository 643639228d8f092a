// Stand-in for Minecraft's server-side play connection (net.minecraft.server.network.ServerGamePacketListenerImpl): records the packets sent.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
	public Connection f_9742_ = new Connection();
	public final List<Packet<?>> sent = new ArrayList<>();

	// send
	public void m_9829_(Packet<?> packet) {
		sent.add(packet);
	}
}
