// Stand-in for Minecraft's client player (net.minecraft.client.player.LocalPlayer): a Player with its movement input and connection.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
	// connection
	public final ClientPacketListener f_108617_;
	// input
	public Input f_108618_ = new Input();

	public LocalPlayer(ClientLevel level, ClientPacketListener connection) {
		super(level);
		this.f_108617_ = connection;
	}
}
