package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.Storms;
import com.rensaren.cwsmoptimizations.example.Start;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.simple.SimpleChannel;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;

import org.junit.jupiter.api.Test;

/** J10 server half: a player in the beam strafes across it, and nearby players learn of the struggle. */
class BeamEscapeTest {
	@Test
	void strafingInputBendsThePull() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Beam");
		s.play(1);
		s.overworld.m_46469_().m_46170_(FeatureSettings.BEAM_ESCAPE).m_46246_(true, s.server);
		ServerPlayer near = player(s, "Near", 50), far = player(s, "Far", 500);
		WitherStormEntity storm = Storms.add(s.overworld, 4, 0, 100, 0);
		WitherStormHead head = storm.getHeadManager().getHead(0);
		// the head looks along +z: the player 50 blocks down the beam, past the ramp, is pulled back toward it
		s.player.m_6034_(0, 112, 50);
		Vec3 stock = new Vec3(0.2, 0, -0.5);

		assertSame(stock, BeamEscape.adjust(storm, s.player, head, stock));
		assertEquals(new FeatureNetwork.BeamState(s.player.m_20148_(), s.overworld.m_46472_().m_135782_(), true), last(s.player));
		assertEquals(last(s.player), last(near));
		assertNull(last(far));
		// out-of-range input is refused, so the pull stays stock
		FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.BeamInput(2.0F, 0.0F));
		assertSame(stock, BeamEscape.adjust(storm, s.player, head, stock));

		FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.BeamInput(0.0F, 1.0F));
		Vec3 adjusted = BeamEscape.adjust(storm, s.player, head, stock);
		assertSame(adjusted, s.player.deltaMovement());
		Vec3 axis = StormBeamGeometry.get(storm, 0, 1.0F).origin().m_82546_(s.player.m_20182_()).m_82541_();
		assertEquals(stock.m_82526_(axis), adjusted.m_82526_(axis), 1e-9);
		// sideways: the stock 0.2 damped by resistance 0.6, plus the push of strength 45 (0.171 a tick)
		assertEquals(0.2 * 0.4 + 45 / 250.0 * 0.95, adjusted.f_82479_, 1e-3);

		for (int i = 0; i < 4; i++) s.tick();
		assertFalse(((FeatureNetwork.BeamState) last(s.player)).active());
		assertFalse(((FeatureNetwork.BeamState) last(near)).active());
	}

	private static ServerPlayer player(Start s, String name, double x) {
		ServerPlayer player = new ServerPlayer(s.server, s.overworld, name);
		player.m_6034_(x, 112, 30);
		s.server.m_6846_().add(player);
		return player;
	}

	private static Object last(ServerPlayer player) {
		List<Object> sent = SimpleChannel.SENT.getOrDefault(player, List.of());
		for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i) instanceof FeatureNetwork.BeamState state) return state;
		return null;
	}
}
