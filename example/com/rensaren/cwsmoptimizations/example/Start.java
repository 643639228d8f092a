// The start: does Forge's part in loading the mod (and no more), then plays a short session on a stand-in server.
package com.rensaren.cwsmoptimizations.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.rensaren.cwsmoptimizations.Optimizations;
import com.rensaren.cwsmoptimizations.SicknessSyncLifecycle;
import com.rensaren.cwsmoptimizations.client.ClientShaders;
import com.rensaren.cwsmoptimizations.client.ClusterTileLifecycle;
import com.rensaren.cwsmoptimizations.client.feature.ClientFeatureDefaults;
import com.rensaren.cwsmoptimizations.client.feature.FeatureClientEvents;
import com.rensaren.cwsmoptimizations.feature.FeatureSettings;
import com.rensaren.cwsmoptimizations.feature.FeatureLab;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.GameData;

/**
 * Builds a session of one server with two levels and one player, and points the Minecraft client
 * singleton and SimpleChannel's static client player at it. Both are static, so each new Start
 * rebinds them and only the most recent session has a working client side; the tests build
 * several. main and the tests call load before constructing a session.
 */
public final class Start {
	public final MinecraftServer server = new MinecraftServer();
	public final ServerLevel overworld = new ServerLevel(server, Level.f_46428_);
	public final ServerLevel nether = new ServerLevel(server, Level.f_46429_);
	public final ServerPlayer player;
	/**
	 * Null until the first load call; after that it holds that call's folder, and a later load
	 * with another folder leaves it unchanged.
	 */
	public static Path configs;

	/** Loads the mod once per JVM as Forge does, with its config files in the given folder. */
	public static synchronized void load(Path configs) {
		if (Start.configs != null) return;
		Start.configs = configs;
		// The mod class is constructed first, then the six listed classes are injected as
		// client-side subscribers, then registry events are posted, and only then are the config
		// files loaded from the folder.
		new Optimizations();
		AutomaticEventSubscriber.inject(Dist.CLIENT, SicknessSyncLifecycle.class, FeatureClientEvents.class, ClientFeatureDefaults.class,
				ClusterTileLifecycle.class, ClusterTileLifecycle.WorldEvents.class, ClientShaders.class);
		GameData.postRegisterEvents();
		ConfigTracker.loadConfigs(configs);
	}

	/** A server with an overworld and a nether, one player in the overworld, whose client copy is this client's player. */
	public Start(String name) {
		player = new ServerPlayer(server, overworld, name);
		server.m_6846_().add(player);
		// Static field, so a second Start overwrites the first session's player here.
		SimpleChannel.clientPlayer = player;
		Minecraft client = Minecraft.m_91087_();
		// The client level takes the overworld's dimension key, so the client side mirrors the
		// overworld and never the nether.
		ClientLevel level = new ClientLevel(overworld.m_46472_());
		client.f_91073_ = level;
		client.f_91074_ = new LocalPlayer(level, new ClientPacketListener(player.f_8906_.f_9742_));
		// the client's copy of the server player
		client.f_91074_.setUUID(player.m_20148_());
	}

	/** Posts what a session brings: server start, the player's login, then the given number of ticks. */
	public void play(int ticks) {
		// Each call posts another server start and login before its ticks, so calling play twice
		// on one session repeats both.
		MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
		for (int i = 0; i < ticks; i++) tick();
	}

	/**
	 * Each tick posts eight events in a fixed order: the server's own tick, then START and END for
	 * the overworld and then for the nether, then the player's START and END, then the client's.
	 * For example, play(400) posts 2 + 400 × 8 = 3202 events.
	 */
	public void tick() {
		server.tick();
		for (ServerLevel level : List.of(overworld, nether)) {
			MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
			MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
		}
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
		// the client ticks after the server, its clock in step with the overworld's
		Minecraft.m_91087_().f_91073_.gameTime = overworld.m_46467_();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
		MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
	}

	public static void main(String[] args) throws Exception {
		// The first argument is the config folder, run/config by default. The second is the tick
		// count, 400 by default; a second argument that is not an integer makes parseInt throw.
		Path configs = Path.of(args.length > 0 ? args[0] : "run/config");
		// createDirectories does nothing if the folder exists, so repeated runs reuse the files
		// already written there.
		Files.createDirectories(configs);
		load(configs);
		Start session = new Start("Player");
		session.play(args.length > 1 ? Integer.parseInt(args[1]) : 400);

		System.out.println("Game rules the mod registered:");
		GameRules rules = session.overworld.m_46469_();
		// Reads the boolean rules from the overworld's rules, so the nether's values are not
		// shown.
		for (GameRules.Key<GameRules.BooleanValue> rule : FeatureSettings.RULES) System.out.println("  " + rule + " = " + rules.m_46207_(rule));
		System.out.println("  " + FeatureLab.TRANSFORMATION + " = " + rules.m_46207_(FeatureLab.TRANSFORMATION));
		System.out.println("Config files:");
		// For each tracked config, prints its path and then its text indented four spaces;
		// readString throws if that file was never written to the folder.
		for (ModConfig config : ConfigTracker.CONFIGS) System.out.println("  " + configs.resolve(config.getFileName()) + "\n" + Files.readString(configs.resolve(config.getFileName())).indent(4));
		// getOrDefault gives an empty list for a player with no recorded messages, so such a
		// session prints a count of 0 and no lines.
		List<Object> sent = SimpleChannel.SENT.getOrDefault(session.player, List.of());
		System.out.println("Messages sent to " + session.player + ": " + sent.size());
		for (Object message : sent) System.out.println("  " + message);
	}
}
