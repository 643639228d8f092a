/*
 * Drives a storm's portal ambush through the shared PortalAmbush state, with transfer standing in
 * for the departure mixin around the player's dimension change. In the first test a storm 40
 * blocks away yields an attack that waits with start -1 until the PortalArrivalReady message. It
 * strikes after IMPACT_TICKS, sends strike and shatter messages, breaks both frames and grants
 * portal_escape. Forty ticks on, it leaves rubble at each landing and drops the attack. In the
 * second test a storm 500 blocks away yields no attack while the player still crosses.
 */
package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.Storms;
import com.rensaren.cwsmoptimizations.example.Start;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.network.simple.SimpleChannel;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.junit.jupiter.api.Test;

/** J15 server half: departure through the Overworld portal, arrival, ready, strike, shatter, rubble, award. */
class PortalAmbushTest {
	/**
	 * Inside the 2 by 3 sheet that portal() builds (along 0 to 1, y 64 to 66) in both levels, and
	 * where world() stands the player.
	 */
	private static final BlockPos ENTRANCE = new BlockPos(0, 64, 0);

	@Test
	void stormFollowsThroughPortalAndShattersIt() throws Exception {
		Start s = world("Escapee");
		WitherStormEntity storm = storm(s, 40);
		List<BlockPos> source = portal(s.overworld, Direction.Axis.X);
		List<BlockPos> exit = portal(s.nether, Direction.Axis.Z);
		withChance(() -> transfer(s));
		PortalAmbush.Attack attack = PortalAmbush.active(storm);
		assertNotNull(attack);
		assertEquals(-1L, attack.start);
		// a live attack holds the source portal shut
		assertTrue(PortalAmbush.blocksTransfer(s.overworld, ENTRANCE));

		// Sent in place of the client's message; the attack's start is then stamped with the
		// overworld's current game time.
		FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.PortalArrivalReady());
		assertEquals(s.overworld.m_46467_(), attack.start);
		for (int i = 0; i < PortalAmbush.IMPACT_TICKS; i++) s.tick();
		assertTrue(attack.impacted);
		List<Object> sent = SimpleChannel.SENT.get(s.player);
		assertTrue(sent.stream().anyMatch(m -> m instanceof FeatureNetwork.PortalStrike strike && strike.exit() && strike.duration() == PortalAmbush.DURATION));
		FeatureNetwork.PortalShatter shatter = sent.stream().filter(FeatureNetwork.PortalShatter.class::isInstance)
				.map(FeatureNetwork.PortalShatter.class::cast).findFirst().orElseThrow();
		assertFalse(shatter.blocks().isEmpty());
		assertEquals(shatter.blocks().size(), shatter.landings().size());
		assertEquals(shatter.blocks().size(), shatter.paths().size());
		// The source frame is only checked to lose some ring blocks, while the exit loses exactly
		// one per shattered block.
		assertTrue(obsidian(s.overworld, source) < source.size(), "the source frame loses its cut");
		assertEquals(exit.size() - shatter.blocks().size(), obsidian(s.nether, exit));
		assertFalse(s.overworld.m_8055_(ENTRANCE).m_60713_(Blocks.f_50142_));
		assertTrue(s.player.m_8960_().m_135996_(s.server.m_129889_().m_136041_(new ResourceLocation("cwsmoptimizations", "portal_escape"))).m_8193_());

		for (int i = 0; i < 40; i++) s.tick();
		for (BlockPos landing : shatter.landings()) assertTrue(s.nether.m_8055_(landing).m_60713_(Blocks.f_50080_), "rubble at " + landing);
		// the strike is over: the stop went out and the attack is dropped
		assertNull(PortalAmbush.active(storm));
		assertTrue(sent.stream().anyMatch(m -> m instanceof FeatureNetwork.PortalStrike strike && strike.duration() == 0));
	}

	@Test
	void departureWithNoStormInRangeCreatesNothing() throws Exception {
		Start s = world("Wanderer");
		WitherStormEntity storm = storm(s, 500);
		portal(s.overworld, Direction.Axis.X);
		portal(s.nether, Direction.Axis.X);
		withChance(() -> transfer(s));
		assertSame(s.nether, s.player.m_9236_());
		assertNull(PortalAmbush.active(storm));
		assertFalse(PortalAmbush.blocksTransfer(s.overworld, ENTRANCE));
	}

	private static Start world(String name) throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start(name);
		s.player.m_6034_(0.5, 64, 0.5);
		Block stone = new Block();
		// A 33 by 33 floor of plain blocks at y 61 in the nether, below the portal's bottom ring
		// row at y 63.
		for (int x = -16; x <= 16; x++) for (int z = -16; z <= 16; z++) s.nether.m_7731_(new BlockPos(x, 61, z), stone.m_49966_(), 3);
		s.play(1);
		return s;
	}

	private static WitherStormEntity storm(Start s, double x) {
		WitherStormEntity storm = Storms.add(s.overworld, 4, x, 80, 0);
		storm.getUltimateTargetManager().get().setUltimateTarget(s.player);
		return storm;
	}

	/** A 2 by 3 sheet at ENTRANCE along the axis inside its full obsidian ring; returns the ring. */
	private static List<BlockPos> portal(ServerLevel level, Direction.Axis axis) {
		List<BlockPos> frame = new ArrayList<>();
		// Four columns by five rows give 20 positions: the 14 on the edge become ring blocks and
		// the inner 2 by 3 become portal blocks aligned to axis.
		for (int along = -1; along <= 2; along++) for (int y = 63; y <= 67; y++) {
			BlockPos pos = axis == Direction.Axis.X ? new BlockPos(along, y, 0) : new BlockPos(0, y, along);
			boolean ring = along == -1 || along == 2 || y == 63 || y == 67;
			level.m_7731_(pos, ring ? Blocks.f_50080_.m_49966_() : Blocks.f_50142_.m_49966_().m_61124_(NetherPortalBlock.f_54904_, axis), 3);
			if (ring) frame.add(pos);
		}
		return frame;
	}

	/** The transfer as PortalDepartureMixin wraps ServerPlayer.changeDimension. */
	private static void transfer(Start s) {
		// As the mixin does, a live attack on the source portal cancels the move before anything
		// departs.
		if (PortalAmbush.blocksTransfer(s.player.m_284548_(), ENTRANCE)) return;
		PortalAmbush.depart(s.player, s.nether, ENTRANCE);
		Entity moved = s.player.m_5489_(s.nether, null);
		// A null result counts as a failed move and is reported with abortDeparture for the
		// player's UUID.
		if (moved == null) PortalAmbush.abortDeparture(s.player.m_20148_());
	}

	private static void withChance(Runnable run) {
		ForgeConfigSpec.IntValue chance = FeatureConfig.PARAMETERS.get(FeatureParameter.PORTAL_CHANCE);
		int old = chance.get();
		// Forced to 100 for the run and restored in finally even when run throws, since the
		// parameter is shared config.
		chance.set(100);
		try {
			run.run();
		} finally {
			chance.set(old);
		}
	}

	private static int obsidian(ServerLevel level, List<BlockPos> positions) {
		return (int) positions.stream().filter(p -> level.m_8055_(p).m_60713_(Blocks.f_50080_)).count();
	}
}
