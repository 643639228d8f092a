/*
 * Tests the client storm visuals by building a storm in the client level through storm(phase),
 * then driving feature code by hand. Each step sets the storm's f_19797_ field directly and calls
 * a feature's update or query. Eye absorption depends on EyeBinding messages. Tentacle growth
 * depends on consumed entities. Head pitch is read through frame, which resets the model part
 * first. Beam gain and sound timing are read through tick. A Policy message with value 0 sent to
 * s.player turns the world option off, and the tests expect the stock behaviour after it.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;
import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity;
import nonamecrackers2.witherstormmod.client.renderer.entity.AbstractWitherStormRenderer;
import nonamecrackers2.witherstormmod.client.renderer.entity.model.witherstorm.AbstractWitherStormModel;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;
import nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes;

import org.junit.jupiter.api.Test;

/** Client storm visuals: J11 eye absorption, J17 gradual tentacles, J19 head injury, J20 dynamic beam. */
class StormVisualsTest {
	private final Minecraft mc = Minecraft.m_91087_();
	/**
	 * Assigned by storm(); s.player and dimension() are only usable once storm() has run in the
	 * current test.
	 */
	private Start s;

	@Test
	void boundClusterShrinksIntoTheEye() throws Exception {
		WitherStormEntity storm = storm(4);
		ClientBlockClusterEntity cluster = new ClientBlockClusterEntity(new EntityType<>(ClientBlockClusterEntity::new, 1F, 1F), mc.f_91073_);
		mc.f_91073_.addFreshEntity(cluster);
		// The eye is the origin of head 0's beam at partial tick 1; the binding below must resolve
		// to this same point.
		Vec3 eye = StormBeamGeometry.get(storm, 0, 1F).origin();
		// radius 18 + 2: a quarter of the way in, the scale is a half
		cluster.m_6034_(eye.f_82479_ + 0.04 + 19.96 / 4, eye.f_82480_, eye.f_82481_);
		// Before any binding, the cluster keeps full scale wherever it stands.
		assertEquals(1F, ClientEyeAbsorption.renderScale(cluster, 1F));

		// Binds to the storm's entity id and head 0; from then on eye() returns the beam origin
		// computed above.
		FeatureNetwork.send(s.player, new FeatureNetwork.EyeBinding(cluster.m_20148_(), dimension(), storm.m_19879_(), 0));
		assertEquals(eye, ClientEyeAbsorption.eye(cluster));
		assertEquals(0.5F, ClientEyeAbsorption.renderScale(cluster, 1F), 1e-3);
		// Thirty blocks out is beyond the 20-block reach in the comment above, so even a bound
		// cluster goes back to full scale.
		cluster.m_6034_(eye.f_82479_ + 30, eye.f_82480_, eye.f_82481_);
		assertEquals(1F, ClientEyeAbsorption.renderScale(cluster, 1F));

		// The three-argument form with storm id -1 removes the binding.
		FeatureNetwork.send(s.player, new FeatureNetwork.EyeBinding(cluster.m_20148_(), dimension(), -1));
		assertFalse(ClientEyeAbsorption.active(cluster));
	}

	@Test
	void tentaclesGrowInWithConsumption() throws Exception {
		WitherStormEntity storm = storm(3);
		storm.f_19797_ = 100;
		// Phase 3 at tick 100 with nothing consumed: tentacle 0 is full size and tentacle 1 has
		// not started.
		assertEquals(1F, GradualTentacles.growth(storm, 0, 0F));
		assertEquals(0F, GradualTentacles.growth(storm, 1, 0F));
		// The consumed count is set to TENTACLE_SECOND.initial plus TENTACLE_SPAN.initial, which
		// brings tentacle 1 in but not tentacle 2.
		storm.setConsumedEntities(FeatureParameter.TENTACLE_SECOND.initial + FeatureParameter.TENTACLE_SPAN.initial);
		// eases toward full size over the smoothing ticks
		storm.f_19797_ = 101;
		assertEquals(1F / 12, GradualTentacles.growth(storm, 1, 0F), 1e-4);
		storm.f_19797_ = 107;
		// Six ticks later the value is 1/12 + 11/24, about 0.5417.
		assertEquals(1F / 12 + 11F / 24, GradualTentacles.growth(storm, 1, 0F), 1e-4);
		assertEquals(0F, GradualTentacles.growth(storm, 2, 0F));
		storm.f_19797_ = 120;
		// Twenty ticks after the change it has reached full size.
		assertEquals(1F, GradualTentacles.growth(storm, 1, 0F));

		storm.setConsumedEntities(0);
		FeatureNetwork.send(s.player, new FeatureNetwork.Policy(dimension(), 0));
		// Nothing is consumed here, yet tentacle 1 is full once the option is off.
		assertEquals(1F, GradualTentacles.growth(storm, 1, 0F), "the world option is off");
	}

	@Test
	void injuredHeadBlendsDownAndBack() throws Exception {
		WitherStormEntity storm = storm(4);
		ModelPart head = new ModelPart(List.of(), Map.of());
		// An uninjured head keeps pitch 0.
		assertEquals(0F, frame(storm, head, 0));
		storm.getHeadManager().getHead(0).setHeadInjuryTicks(100);
		// This frame at tick 1 starts the blend; its pitch is not checked.
		frame(storm, head, 1);
		// eight blend ticks: half way at four
		assertEquals(-Math.PI / 4, frame(storm, head, 5), 1e-4);
		assertEquals(0.5F, HeadInjuryBlend.weight(storm, 0), 1e-4);
		assertEquals(-Math.PI / 2, frame(storm, head, 9), 1e-4);
		// Yaw ends at REST_YAW, the value frame set, so only the pitch was changed.
		assertEquals(InjuredHeadPose.REST_YAW, head.f_104204_, 1e-4);
		storm.getHeadManager().getHead(0).setHeadInjuryTicks(0);
		frame(storm, head, 10);
		// Healing at tick 10 runs the same eight-tick blend back: -π/4 at 14 and 0 at 18.
		assertEquals(-Math.PI / 4, frame(storm, head, 14), 1e-4);
		assertEquals(0F, frame(storm, head, 18), 1e-6);

		storm.getHeadManager().getHead(0).setHeadInjuryTicks(100);
		FeatureNetwork.send(s.player, new FeatureNetwork.Policy(dimension(), 0));
		// With the option off, pitch stays 0 at tick 40 although the head is injured.
		assertEquals(0F, frame(storm, head, 40), "injured heads may shoot: no looking down");
	}

	@Test
	void beamWarmsRecoversFlickersAndRetimesItsSound() throws Exception {
		WitherStormEntity storm = storm(4);
		WitherStormHead head = storm.getHeadManager().getHead(0);
		head.setHeadPos(new Vec3(0, 110, 10));
		head.setHeadInjuryTicks(100);
		tick(storm, 0);
		// While the head is injured and not warming, gain is 0.
		assertEquals(0F, DynamicTractorBeam.gain(storm, 0, 0F));
		// The activation sound sits at the head's position, with seed 0.
		SimpleSoundInstance activation = new SimpleSoundInstance(SoundEvent.m_262824_(new ResourceLocation("witherstormmod", "wither_storm_tractor_beam_activate")),
				SoundSource.HOSTILE, 1F, 1F, RandomSource.m_216335_(0), 0, 110, 10);
		DynamicTractorBeam.Retimed retimed = DynamicTractorBeam.retime(activation);
		// while injured the sound waits out the head's injury blend
		assertEquals(FeatureParameter.LOCAL_HEAD_BLEND_TICKS.get(), retimed.delay());
		// The retimed sound reads 0.8 at first, and 1 after six calls of m_7788_.
		assertEquals(0.8F, retimed.sound().m_7769_(), 1e-6);
		for (int i = 0; i < 6; i++) ((DynamicBeamActivationSound) retimed.sound()).m_7788_();
		assertEquals(1F, retimed.sound().m_7769_(), 1e-6);

		// the last twenty injured ticks warm the beam up, drawn from the head's jaw
		head.setHeadInjuryTicks(10);
		tick(storm, 1);
		assertTrue(DynamicTractorBeam.warming(storm, 0));
		// Ten injury ticks remain, within the last twenty, so the beam warms with gain 0.18.
		assertEquals(0.18F, DynamicTractorBeam.gain(storm, 0, 0F), 1e-6);
		// Registers the Renderer below for the storm, so PrehealBeam can use its rotation and
		// scale calls.
		mc.m_91290_().f_114362_.put(storm.m_6095_(), new Renderer());
		// The jaw part has one child, named upperJaw.
		ModelPart jaw = new ModelPart(List.of(), Map.of("upperJaw", new ModelPart(List.of(), Map.of())));
		StormBeamGeometry.Beam open = PrehealBeam.get(storm, 0, 0F, jaw, 1F);
		// With nothing in the way, the beam has MAX_LENGTH.
		assertEquals(PrehealBeam.MAX_LENGTH, open.length(), 1e-6);
		// A block placed 20 blocks down the beam; after the next tick the length is about 20,
		// within one block.
		Vec3 wall = open.origin().m_82549_(open.direction().m_82490_(20));
		mc.f_91073_.m_7731_(BlockPos.m_274446_(wall), Blocks.f_50080_.m_49966_(), 3);
		tick(storm, 2);
		assertEquals(20, PrehealBeam.get(storm, 0, 0F, jaw, 1F).length(), 1.0);

		// healed at 10: settle 8 and shake 6 before the beam may fire, then a 6-tick ramp
		head.setHeadInjuryTicks(0);
		tick(storm, 10);
		tick(storm, 13);
		// Tick 13 is within the 8 settle and 6 shake ticks that follow healing at 10, so the beam
		// is not ready.
		assertFalse(DynamicTractorBeam.ready(storm, 0, 0F));
		assertEquals(5, DynamicTractorBeam.retime(activation).delay());
		tick(storm, 24);
		// Ready at tick 24 (10 + 8 + 6), with the ramp not yet begun.
		assertTrue(DynamicTractorBeam.ready(storm, 0, 0F));
		assertEquals(0F, DynamicTractorBeam.gain(storm, 0, 0F), 1e-6);
		tick(storm, 27);
		// Three of the six ramp ticks give 0.5, and all six give 1 at tick 30.
		assertEquals(0.5F, DynamicTractorBeam.gain(storm, 0, 0F), 1e-6);
		tick(storm, 30);
		assertEquals(1F, DynamicTractorBeam.gain(storm, 0, 0F), 1e-6);
		assertNull(DynamicTractorBeam.retime(activation), "a settled head plays its sound as is");

		// a hit dips the beam mid-flicker
		head.setHeadHurtDuration(10);
		tick(storm, 40);
		head.setHeadHurtDuration(8);
		tick(storm, 42);
		// With hurt durations 10 and then 8, gain falls below 0.1.
		assertTrue(DynamicTractorBeam.gain(storm, 0, 0F) < 0.1F);
		head.setHeadHurtDuration(0);
		tick(storm, 50);
		// Once the hurt duration is 0, gain is back to 1 by tick 50.
		assertEquals(1F, DynamicTractorBeam.gain(storm, 0, 0F), 1e-6);
	}

	private WitherStormEntity storm(int phase) throws Exception {
		// Every call loads a fresh temp save and replaces s, so each test starts over.
		Start.load(Files.createTempDirectory("cwsm"));
		s = new Start("Storm");
		s.play(1);
		WitherStormEntity storm = new WitherStormEntity(WitherStormModEntityTypes.WITHER_STORM.get(), mc.f_91073_);
		storm.setPhase(phase);
		// The storm is placed at (0, 100, 0).
		storm.m_6034_(0, 100, 0);
		mc.f_91073_.addFreshEntity(storm);
		return storm;
	}

	private ResourceLocation dimension() {
		return mc.f_91073_.m_46472_().m_135782_();
	}

	/** One frame of the head model: its own pose, then what IdleMouthMixin adds; gives the pitch. */
	private static float frame(WitherStormEntity storm, ModelPart head, int tick) {
		storm.f_19797_ = tick;
		// Pitch and yaw are reset before every frame, so poses do not build up across calls; the
		// blend is updated before the pose is applied.
		head.f_104203_ = 0F;
		head.f_104204_ = InjuredHeadPose.REST_YAW;
		HeadInjuryBlend.update(storm, 0, 0F);
		InjuredHeadPose.apply(head, storm, 0, 0F);
		return head.f_104203_;
	}

	/** A head tick as DynamicBeamTickMixin samples it. */
	private static void tick(WitherStormEntity storm, int tick) {
		storm.f_19797_ = tick;
		// Only head 0 is updated, at partial tick 0.
		DynamicTractorBeam.update(storm, 0, 0F);
	}

	/** The storm renderer with the invokers StormRenderTransformMixin gives it at run time. */
	private static final class Renderer extends AbstractWitherStormRenderer<WitherStormEntity, AbstractWitherStormModel<WitherStormEntity>> implements StormRenderTransform {
		Renderer() {
			// Built with a null model, which this test never draws.
			super(new EntityRendererProvider.Context(), null);
		}

		@Override
		public ResourceLocation m_5478_(WitherStormEntity entity) {
			// The test never needs a texture, so none is returned.
			return null;
		}

		@Override
		public void cwsm$rotations(WitherStormEntity storm, com.mojang.blaze3d.vertex.PoseStack pose, float bob, float yaw, float partial) {
			// Exposes the protected setupRotations.
			setupRotations(storm, pose, bob, yaw, partial);
		}

		@Override
		public void cwsm$scale(WitherStormEntity storm, com.mojang.blaze3d.vertex.PoseStack pose, float partial) {
			// Exposes the protected scale.
			scale(storm, pose, partial);
		}
	}
}
