/*
 * Checks the client side of a portal strike: a strike message and a shatter message are sent to
 * the test player, and then one render event is posted for each game tick from 0 to 20. The test
 * expects three results: some count in the drawn map rose above zero, the model renderer's
 * rendered counter grew, and exactly two mod sounds played, in order. A second strike for the same
 * storm UUID, with zero duration, must then leave every drawn count at zero and play nothing more.
 * The level's gameTime is set by hand before each render, so the visuals follow that clock.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.PortalAmbush;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;

/** J15 client half: a received strike starts its tentacle and sounds, a received shatter its shards. */
class PortalVisualsTest {
	private final Minecraft mc = Minecraft.m_91087_();

	@Test
	void strikeAndShatterStartTentacleSoundsAndShards() throws Exception {
		// Each run loads from its own new temp directory, so no saved state from another test
		// carries over.
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Portal");
		s.play(1);
		ClientLevel level = mc.f_91073_;
		// Time 1000 equals the start tick carried by both messages below, so the first render
		// falls on tick 0 of the strike.
		level.gameTime = 1000;
		ResourceLocation dimension = level.m_46472_().m_135782_();
		// a floor under an upright portal frame facing +z
		for (int x = -12; x <= 16; x++) for (int z = -12; z <= 24; z++) level.m_7731_(new BlockPos(x, 64, z), Blocks.f_50080_.m_49966_(), 3);
		List<BlockPos> frame = new ArrayList<>();
		// The frame is a single column of five positions, y 65 to 69, at x 0 and z 0.
		for (int y = 65; y <= 69; y++) frame.add(new BlockPos(0, y, 0));
		// One random UUID links the strike, the shatter and the later cancelling strike.
		UUID storm = UUID.randomUUID();

		FeatureNetwork.send(s.player, new FeatureNetwork.PortalStrike(storm, dimension, new Vec3(2, 67, 0.5), new Vec3(2, 67, 1.5), 1000, PortalAmbush.DURATION, true));
		FeatureNetwork.send(s.player, new FeatureNetwork.PortalShatter(storm, dimension, frame, new Vec3(2, 67, 0.5), new Vec3(0, 0, 1), 1000));
		// Both baselines are taken after sending but before any render, so the checks count only
		// what the render loop adds.
		int models = mc.m_91289_().m_110937_().rendered;
		int played = mc.m_91106_().played.size();
		// The bound is inclusive, so there are 21 frames, which reach past tick 18 where the curl
		// sounds.
		for (int tick = 0; tick <= 20; tick++) {
			level.gameTime = 1000 + tick;
			render();
		}
		assertTrue(mc.m_91269_().m_110104_().drawn.values().stream().anyMatch(n -> n > 0), "the tentacle is drawn");
		assertTrue(mc.m_91289_().m_110937_().rendered > models, "the shards are drawn");
		// the sweep at tick 12 and the curl at tick 18
		List<ResourceLocation> sounds = mc.m_91106_().played.subList(played, mc.m_91106_().played.size()).stream().map(SoundInstance::m_7904_).toList();
		// List equality checks both the order, sweep before curl, and that no other sound was
		// played.
		assertEquals(List.of(new ResourceLocation("cwsmoptimizations", "portal_sweep"), new ResourceLocation("cwsmoptimizations", "portal_curl")), sounds);

		// a zero duration cancels the strike and stops its sounds
		FeatureNetwork.send(s.player, new FeatureNetwork.PortalStrike(storm, dimension, new Vec3(2, 67, 0.5), new Vec3(2, 67, 1.5), 1000, 0, true));
		// The map is cleared so that only the frame after the cancel is counted; allMatch also
		// passes on an empty map.
		mc.m_91269_().m_110104_().drawn.clear();
		level.gameTime = 1070;
		render();
		assertTrue(mc.m_91269_().m_110104_().drawn.values().stream().allMatch(n -> n == 0));
		// The played count has not changed since the loop, so the cancel starts no new sound.
		assertEquals(sounds.size(), mc.m_91106_().played.size() - played);
	}

	private static void render() {
		// One frame with a fresh pose stack, partial tick 0 and a default camera and frustum.
		MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, new PoseStack(), 0.0F, new Camera(), new Frustum()));
	}
}
