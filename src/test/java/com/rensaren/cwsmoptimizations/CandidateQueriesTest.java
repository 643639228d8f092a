/*
 * Compares each of three replacement queries with the plain level query it replaces, using
 * entities placed at chosen points. Each test builds its own Start and uses its nether, so no
 * entity carries over between tests. load runs once for the class, and because it acts only once
 * per JVM, an earlier caller's config folder is kept.
 */
package com.rensaren.cwsmoptimizations;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.ChunkLoader;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** J22: the beam, chunk-loader and target-candidate queries against the plain queries they replace. */
class CandidateQueriesTest {
	@BeforeAll
	static void load() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
	}

	/**
	 * Calls m_146884_ with the point before addFreshEntity, and returns the same entity with its
	 * own type so tests can keep it.
	 */
	static <T extends Entity> T add(ServerLevel level, T entity, Vec3 at) {
		entity.m_146884_(at);
		level.addFreshEntity(entity);
		return entity;
	}

	static WitherStormEntity storm(ServerLevel level, Vec3 at) {
		return add(level, WitherStormModEntityTypes.WITHER_STORM.get().m_20615_(level), at);
	}

	/**
	 * The storm is at y 100 in phase 4 with every head's beam cut off at 30. One entity sits 15
	 * along head 0's beam and another 20 to the beam's right. Both are inside the box, which
	 * reaches 25 around the beam point, but only the first is in the beam. The plain query returns
	 * storm, caught and aside in that order; the beam query keeps caught alone.
	 */
	@Test
	void beamQueryKeepsOnlyEntitiesInABeamAndFallsBackBeforePhaseFour() {
		ServerLevel level = new Start("Beam").nether;
		WitherStormEntity storm = storm(level, new Vec3(0, 100, 0));
		storm.setPhase(4);
		for (int head = 0; head < 3; head++) storm.getHeadManager().getHead(head).setTractorBeamCutoff(30);
		StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, 0, 1F);
		Vec3 onBeam = beam.origin().m_82549_(beam.direction().m_82490_(15));
		Entity caught = add(level, EntityType.f_20501_.m_20615_(level), onBeam);
		Entity aside = add(level, EntityType.f_20501_.m_20615_(level), onBeam.m_82549_(beam.right().m_82490_(20)));
		AABB box = new AABB(onBeam, onBeam).m_82400_(25);

		List<Entity> plain = level.m_45976_(Entity.class, box);
		assertEquals(List.of(storm, caught, aside), plain);
		assertEquals(List.of(caught), BeamCandidateQuery.get(level, Entity.class, box, storm));
		// In phase 3 the beam query must give back exactly the plain list.
		storm.setPhase(3);
		assertEquals(plain, BeamCandidateQuery.get(level, Entity.class, box, storm));
	}

	/**
	 * After the first storm is discarded, only the storm at x 64 is left for the plain scan to
	 * count, and the other added entity is not a chunk loader. The lookup must list that same
	 * single entity.
	 */
	@Test
	void chunkLoaderLookupListsTheChunkLoadersOfAllEntities() {
		ServerLevel level = new Start("Loaders").nether;
		WitherStormEntity gone = storm(level, Vec3.f_82478_);
		add(level, EntityType.f_20501_.m_20615_(level), Vec3.f_82478_);
		storm(level, new Vec3(64, 0, 0));
		gone.discard();

		List<Entity> plain = new ArrayList<>(), indexed = new ArrayList<>();
		for (Entity entity : level.m_8583_()) if (entity instanceof ChunkLoader) plain.add(entity);
		ChunkLoaderLookup.get(level).forEach(indexed::add);
		assertEquals(1, plain.size());
		assertEquals(plain, indexed);
	}

	@Test
	void targetCandidateQueryAnswersOnlyForItsCandidate() {
		ServerLevel level = new Start("Target").nether;
		LivingEntity target = add(level, EntityType.f_20501_.m_20615_(level), Vec3.f_82478_);
		add(level, EntityType.f_20501_.m_20615_(level), new Vec3(2, 64, 0));
		AABB box = new AABB(-8, 60, -8, 8, 70, 8);

		// The box spans x and z from -8 to 8 and y from 60 to 70. At (0, 64, 0) both entities are
		// inside it, so the plain list has 2 and the type test answers [target]. At z 40 only the
		// other entity is inside, so the plain list has 1 and the answer is empty.
		for (Vec3 at : List.of(new Vec3(0, 64, 0), new Vec3(0, 64, 40))) {
			target.m_146884_(at);
			List<LivingEntity> plain = level.m_45976_(LivingEntity.class, box);
			assertEquals(at.f_82481_ == 0 ? 2 : 1, plain.size());
			assertEquals(plain.stream().filter(e -> e == target).toList(), level.m_142425_(new TargetCandidateTypeTest(target), box, EntitySelector.f_20408_));
		}
	}
}
