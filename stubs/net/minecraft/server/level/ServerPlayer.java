// Stand-in for Minecraft's server player (net.minecraft.server.level.ServerPlayer): server, connection, game mode, permission level, advancements, dimension change.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player {
	public final MinecraftServer f_8924_;
	public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();
	public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode();
	private final PlayerAdvancements advancements = new PlayerAdvancements();
	private final String name;
	// the operator level: 0 for a plain player, 2 and up may change world settings
	public int permissionLevel;

	public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
		super(level);
		this.f_8924_ = server;
		this.name = name;
	}

	// serverLevel
	public ServerLevel m_284548_() {
		return (ServerLevel) m_9236_();
	}

	// moves the player into another level, keeping its place
	public void changeLevel(ServerLevel level) {
		m_284548_().removeEntity(this);
		level.addFreshEntity(this);
	}

	// changeDimension: moves the player into the destination and posts the dimension change; the player it moved
	public Entity m_5489_(ServerLevel destination, ITeleporter teleporter) {
		ServerLevel from = m_284548_();
		changeLevel(destination);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), destination.m_46472_()));
		return this;
	}

	// getAdvancements
	public PlayerAdvancements m_8960_() {
		return advancements;
	}

	@Override
	public boolean m_20310_(int level) {
		return permissionLevel >= level;
	}

	@Override
	public boolean m_5833_() {
		return f_8941_.m_9290_() == GameType.SPECTATOR;
	}

	@Override
	public boolean m_7500_() {
		return f_8941_.m_9290_() == GameType.CREATIVE;
	}

	@Override
	public String toString() {
		return "ServerPlayer[" + name + "]";
	}
}
