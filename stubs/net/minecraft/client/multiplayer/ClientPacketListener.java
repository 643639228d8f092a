// Stand-in for Minecraft's client play connection handler (net.minecraft.client.multiplayer.ClientPacketListener): holds the connection.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;

public class ClientPacketListener {
	private final Connection connection;

	public ClientPacketListener(Connection connection) {
		this.connection = connection;
	}

	// getConnection
	public Connection m_104910_() {
		return connection;
	}
}
