// Stand-in for Minecraft's time packet (net.minecraft.network.protocol.game.ClientboundSetTimePacket): game time, day time and whether the day advances.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public class ClientboundSetTimePacket implements Packet<Object> {
	public final long gameTime;
	public final long dayTime;

	public ClientboundSetTimePacket(long gameTime, long dayTime, boolean daylightCycle) {
		this.gameTime = gameTime;
		// a negative day time tells the client that the day does not advance
		this.dayTime = daylightCycle ? dayTime : -dayTime == 0 ? -1 : -dayTime;
	}
}
