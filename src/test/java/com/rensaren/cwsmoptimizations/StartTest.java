/*
 * Checks what Start.load leaves registered and what a played session does with it. The first test
 * lists the configs and their files, the network channel, the sound and the client defaults
 * revision, then plays a session until the overworld's policy is known. The second sets two game
 * rules before the first play and checks which rules the defaults migration leaves set. It then
 * shows that a later change survives another play. The third reads the messages sent to an
 * operator player on login, on a RequestOptions message, on a dimension change and over 40 ticks.
 */
package com.rensaren.cwsmoptimizations;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.util.List;

import com.rensaren.cwsmoptimizations.client.feature.VisualFeaturePolicy;
import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureLab;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;
import com.rensaren.cwsmoptimizations.feature.FeatureSettings;
import com.rensaren.cwsmoptimizations.feature.ParrotStormImitation;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J1 to J3: the mod as the start loads it. */
class StartTest {
	/**
	 * Loads once for the class; each test then opens its own Start session.
	 */
	@BeforeAll
	static void load() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
	}

	@Test
	void startRegistersConfigsChannelAndListeners() {
		// The list order is asserted: the server config comes before the client config.
		assertEquals(List.of("SERVER cwsm-feature-lab-server.toml", "CLIENT cwsm-feature-lab-client.toml"),
				ConfigTracker.CONFIGS.stream().map(c -> c.getType() + " " + c.getFileName()).toList());
		// Each config file must exist under the configs directory that Start set up.
		for (ModConfig config : ConfigTracker.CONFIGS) assertTrue(Files.exists(Start.configs.resolve(config.getFileName())));
		assertSame(FeatureNetwork.CHANNEL, NetworkRegistry.CHANNELS.get(new ResourceLocation("cwsmoptimizations", "feature_lab")));
		// Mod bus: the sound register ran, and the client defaults migration ran on config load.
		assertEquals("cwsmoptimizations:parrot_storm_imitation", ParrotStormImitation.sound(4).m_11660_().toString());
		assertEquals(2, FeatureConfig.CLIENT_DEFAULTS_REVISION.get());
		// Game bus, client side: the receivers FeatureClientEvents assigns get what the server sends.
		Start session = new Start("Alex");
		session.play(0);
		assertTrue(VisualFeaturePolicy.known(session.overworld));
	}

	@Test
	void worldDefaultsApplyOnceAndAreKept() {
		Start session = new Start("Steve");
		GameRules rules = session.overworld.m_46469_();
		// CROPS is set false and EYE_CLUSTERS true before the first play, so the migration must
		// reverse both.
		rules.m_46170_(FeatureSettings.CROPS).m_46246_(false, session.server);
		rules.m_46170_(FeatureSettings.EYE_CLUSTERS).m_46246_(true, session.server);
		session.play(0);
		// Every rule in RULES ends true except EYE_CLUSTERS and BEAM_ESCAPE, which end false; the
		// rule's name labels any failure.
		for (GameRules.Key<GameRules.BooleanValue> rule : FeatureSettings.RULES)
			assertEquals(rule != FeatureSettings.EYE_CLUSTERS && rule != FeatureSettings.BEAM_ESCAPE, rules.m_46207_(rule), rule.toString());
		assertFalse(rules.m_46207_(FeatureLab.TRANSFORMATION));
		// A later change survives the next start, since the saved revision says the migration is done.
		rules.m_46170_(FeatureSettings.CROPS).m_46246_(false, session.server);
		session.play(0);
		assertFalse(rules.m_46207_(FeatureSettings.CROPS));
		// The save must run before the saved map holds the cwsm_feature_defaults entry read below.
		session.overworld.m_8895_().save();
		assertEquals(2, session.overworld.m_8895_().saved.get("cwsm_feature_defaults").m_128451_("Revision"));
	}

	@Test
	void loginDimensionChangeAndRequestSendTheServersSettings() {
		Start session = new Start("Sam");
		// Permission level 2 is what makes the Parameters message report operator as true.
		session.player.permissionLevel = 2;
		session.play(0);
		// SENT keeps this player's messages in send order: Policy first, Parameters second, then
		// the reply to the request.
		List<Object> sent = SimpleChannel.SENT.get(session.player);
		FeatureNetwork.Policy policy = (FeatureNetwork.Policy) sent.get(0);
		assertEquals(new FeatureNetwork.Policy(Level.f_46428_.m_135782_(), FeatureSettings.mask(session.player)), policy);
		FeatureNetwork.Parameters parameters = (FeatureNetwork.Parameters) sent.get(1);
		assertTrue(parameters.operator());
		assertArrayEquals(FeatureParameter.snapshot(), parameters.values());
		assertEquals(FeatureParameter.PORTAL_CHANCE.get(), parameters.values()[FeatureParameter.PORTAL_CHANCE.ordinal()]);

		FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.RequestOptions());
		// The reply carries the player's mask, an operator flag of true and the current
		// ALLOW_HALLUCINATIONS value.
		assertEquals(new FeatureNetwork.Options(FeatureSettings.mask(session.player), true, FeatureConfig.ALLOW_HALLUCINATIONS.get()), sent.get(2));

		// The player moves before the event is posted, so the last Policy must name the dimension
		// the event moved to.
		session.player.changeLevel(session.nether);
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(session.player, Level.f_46428_, Level.f_46429_));
		assertEquals(Level.f_46429_.m_135782_(), ((FeatureNetwork.Policy) sent.get(sent.size() - 1)).dimension());
		// Counting from here covers only the tick messages; at least one Policy must be sent again
		// within 40 ticks.
		int before = sent.size();
		for (int i = 0; i < 40; i++) session.tick();
		assertTrue(sent.subList(before, sent.size()).stream().anyMatch(FeatureNetwork.Policy.class::isInstance));
	}
}
