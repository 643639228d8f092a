package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.Storms;
import com.rensaren.cwsmoptimizations.example.Start;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.network.simple.SimpleChannel;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.junit.jupiter.api.Test;

/** J11 server half: beam clusters fly into the eye of their head, and nearby players are told whose eye. */
class EyeClusterAbsorptionTest {
	@Test
	void clusterIsDrawnIntoTheEye() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Eye");
		s.play(1);
		s.overworld.m_46469_().m_46170_(FeatureSettings.EYE_CLUSTERS).m_46246_(true, s.server);
		WitherStormEntity storm = Storms.add(s.overworld, 4, 0, 100, 0);
		storm.getHeadManager().getHead(1).setTractorBeamActive(true);
		StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, 1, 1.0F);
		BlockClusterEntity cluster = cluster(s, beam.origin().m_82549_(beam.direction().m_82490_(10)), 1);

		Vec3 eye = EyeClusterAbsorption.target(cluster, storm);
		assertEquals(beam.origin(), eye);
		// down the beam, the cluster flies back along it at the native speed
		Vec3 velocity = EyeClusterAbsorption.velocity(cluster, storm, eye, 0.5);
		assertEquals(0.5, velocity.m_82553_(), 1e-9);
		assertEquals(-0.5, velocity.m_82526_(beam.direction()), 1e-9);
		// a block from the body, or one whose beam went off, is left to the stock pull
		assertNull(EyeClusterAbsorption.target(cluster(s, eye, -1), storm));
		assertNull(EyeClusterAbsorption.target(cluster(s, eye, 2), storm));

		ServerPlayer near = new ServerPlayer(s.server, s.overworld, "Near"), far = new ServerPlayer(s.server, s.overworld, "Far");
		near.m_6034_(eye.f_82479_ + 100, 64, eye.f_82481_);
		far.m_6034_(eye.f_82479_ + 400, 64, eye.f_82481_);
		s.server.m_6846_().add(near);
		s.server.m_6846_().add(far);
		EyeClusterAbsorption.synchronize(cluster, storm.m_19879_());
		EyeClusterAbsorption.synchronize(cluster, -1);
		FeatureNetwork.EyeBinding bound = new FeatureNetwork.EyeBinding(cluster.m_20148_(), s.overworld.m_46472_().m_135782_(), storm.m_19879_(), 1);
		FeatureNetwork.EyeBinding freed = new FeatureNetwork.EyeBinding(cluster.m_20148_(), s.overworld.m_46472_().m_135782_(), -1, -1);
		assertEquals(List.of(bound, freed), bindings(near));
		assertEquals(bindings(near), bindings(s.player));
		assertEquals(List.of(), bindings(far));
		// a player who starts tracking later hears of the cluster only while it is bound
		Bound late = new Bound(s, storm.m_19879_());
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(far, late));
		MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(far, new Bound(s, -1)));
		assertEquals(List.of(new FeatureNetwork.EyeBinding(late.m_20148_(), s.overworld.m_46472_().m_135782_(), storm.m_19879_(), 1)), bindings(far));
	}

	/** A cluster with the eye state that the mod's mixin gives it at run time. */
	private static final class Bound extends BlockClusterEntity implements EyeClusterState {
		private final int stormId;

		Bound(Start s, int stormId) {
			super(new EntityType<>(null, 1, 1), s.overworld);
			this.stormId = stormId;
			setHeadCreatedFrom(1);
		}

		@Override public void cwsm$beginEyeFade(int stormId) {}
		@Override public void cwsm$restoreEyeFade() {}
		@Override public int cwsm$eyeStormId() { return stormId; }
	}

	private static BlockClusterEntity cluster(Start s, Vec3 pos, int head) {
		BlockClusterEntity cluster = new BlockClusterEntity(new EntityType<>(BlockClusterEntity::new, 1, 1), s.overworld);
		cluster.m_146884_(pos);
		cluster.setHeadCreatedFrom(head);
		s.overworld.addFreshEntity(cluster);
		return cluster;
	}

	private static List<Object> bindings(ServerPlayer player) {
		return SimpleChannel.SENT.getOrDefault(player, List.of()).stream().filter(m -> m instanceof FeatureNetwork.EyeBinding).toList();
	}
}
