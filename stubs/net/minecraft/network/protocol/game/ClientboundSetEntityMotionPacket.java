// Stand-in for Minecraft's entity motion packet (net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket): the entity id and its motion.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<Object> {
	public final int id;
	public final Vec3 motion;

	public ClientboundSetEntityMotionPacket(Entity entity) {
		this.id = entity.m_19879_();
		this.motion = entity.deltaMovement();
	}
}
