/*
 * Checks the storm AI helpers one by one, each test on its own Start level. OrderedTargetSelection
 * picks the nearest candidate and the earlier one on ties, and IndexedTrackedList counts
 * membership and renews its snapshots. ExposureReadCache keeps its first reads, and
 * LoadedHeightReader reads heights across chunks and levels. Further tests cover PullSpeedRandom,
 * ChunkSquare, and StormBeamGeometry's shape, caching and cutoff.
 */
package com.rensaren.cwsmoptimizations;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.ToDoubleFunction;

import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes;
import nonamecrackers2.witherstormmod.common.util.WorldUtil;

import org.junit.jupiter.api.Test;

/** J24: the storm AI's target selection, tracked list, cached reads and beam geometry. */
class StormAiTest {
	/**
	 * Adds a mob with the coordinates x, 64, z to the level and returns it.
	 */
	private static LivingEntity mob(ServerLevel level, double x, double z) {
		LivingEntity mob = EntityType.f_20501_.m_20615_(level);
		mob.m_6034_(x, 64, z);
		level.addFreshEntity(mob);
		return mob;
	}

	@Test
	void targetSelectionTakesTheNearestApplicableEarliestOnTies() {
		ServerLevel level = new Start("J24a").overworld;
		// Squared distances from 0, 64, 0 are 900 for far and 100 for both tied mobs. Excluded
		// would be nearest at 1 if the filter let it through.
		LivingEntity far = mob(level, 30, 0), tiedFirst = mob(level, 0, 10), tiedSecond = mob(level, 10, 0), excluded = mob(level, 1, 0);
		// As TargetSelectionAllocationMixin calls it: the candidates of one query, filters, and the squared distance.
		List<LivingEntity> candidates = WorldUtil.getPerformantEntitiesOfClass(level, LivingEntity.class, new AABB(-40, 0, -40, 40, 128, 40));
		ToDoubleFunction<LivingEntity> distance = e -> e.m_20275_(0, 64, 0);
		// An unmodifiable copy and the query's own list give the same answer, so select works
		// without changing its input.
		assertSame(tiedFirst, OrderedTargetSelection.select(List.copyOf(candidates), e -> e != excluded, e -> true, distance));
		assertSame(tiedFirst, OrderedTargetSelection.select(candidates, e -> e != excluded, e -> true, distance));
		// The second filter passes only far, so it wins despite its larger distance.
		assertSame(far, OrderedTargetSelection.select(new ArrayList<>(List.of(far, tiedFirst)), e -> true, e -> e == far, distance));
		// When the first filter rejects everything the result is null.
		assertNull(OrderedTargetSelection.select(new ArrayList<>(List.of(far, tiedSecond)), e -> false, e -> true, distance));
	}

	@Test
	void trackedListCountsDuplicatesAndRenewsItsSnapshot() {
		ServerLevel level = new Start("J24b").overworld;
		LivingEntity a = mob(level, 0, 0), b = mob(level, 1, 0), c = mob(level, 2, 0);
		IndexedTrackedList list = new IndexedTrackedList();
		// The list holds a twice; removing it once leaves one count, so contains stays true.
		list.addAll(List.of(a, b, a));
		List<Entity> snapshot = list.snapshot();
		// Without a change in between, the same snapshot object is returned.
		assertSame(snapshot, list.snapshot());
		list.remove(a);
		assertTrue(list.contains(a));
		// An older snapshot keeps its contents after a change; the next call builds a new one.
		assertEquals(List.of(a, b, a), snapshot);
		assertEquals(List.of(b, a), list.snapshot());
		// Index 1 holds the remaining a, so replacing it drops a's count to zero.
		list.set(1, c);
		assertFalse(list.contains(a));
		assertEquals(List.of(b, c), list.snapshot());
		list.clear();
		assertFalse(list.contains(b));
		assertEquals(List.of(), list.snapshot());
	}

	@Test
	void exposureReadsAreKeptForTheWholeSearch() {
		ServerLevel level = new Start("J24c").overworld;
		BlockPos first = new BlockPos(0, 64, 0), second = new BlockPos(5, 64, 0);
		level.m_7731_(first, Blocks.f_50080_.m_49966_(), 3);
		level.m_7731_(second, Blocks.f_50080_.m_49966_(), 3);
		ExposureReadCache cache = new ExposureReadCache();
		// Both positions are read, and the reads kept, before their six neighbours are filled.
		assertTrue(cache.get(level, first));
		assertTrue(cache.get(level, second));
		for (Direction direction : Direction.values()) {
			level.m_7731_(first.m_121945_(direction), Blocks.f_50080_.m_49966_(), 3);
			level.m_7731_(second.m_121945_(direction), Blocks.f_50080_.m_49966_(), 3);
		}
		// The cache still returns its earlier true, while a new cache reads the now-enclosed block
		// as false.
		assertTrue(cache.get(level, first));
		assertTrue(cache.get(level, second));
		assertFalse(new ExposureReadCache().get(level, second));
		// A position too high to pack into a key is read every time.
		int[] reads = {0};
		BlockPos high = new BlockPos(0, 4000, 0);
		// The read function increments the counter on every call, so a count of 2 shows that y
		// 4000 is never cached.
		cache.get(level, high, (l, p) -> ++reads[0] > 0);
		cache.get(level, high, (l, p) -> ++reads[0] > 0);
		assertEquals(2, reads[0]);
	}

	@Test
	void heightReaderFollowsLoadedChunksOfItsLevel() {
		Start s = new Start("J24d");
		ServerLevel overworld = s.overworld, nether = s.nether;
		LoadedHeightReader reader = new LoadedHeightReader();
		// Six blocks one chunk apart in x (3, 19 up to 83) at y 60 to 65, so each WORLD_SURFACE
		// answer is one higher: 61 to 66.
		for (int i = 0; i < 6; i++) overworld.m_7731_(new BlockPos(i * 16 + 3, 60 + i, 5), Blocks.f_50080_.m_49966_(), 3);
		nether.m_7731_(new BlockPos(3, 100, 5), Blocks.f_50080_.m_49966_(), 3);
		// The second pass repeats the reads after the reader has already visited each chunk.
		for (int pass = 0; pass < 2; pass++)
			for (int i = 0; i < 6; i++) assertEquals(61 + i, reader.get(overworld, Heightmap.Types.WORLD_SURFACE, i * 16 + 3, 5));
		// The nether gives 101 at the same x and z as the overworld's 61, so the answers are kept
		// per level.
		assertEquals(101, reader.get(nether, Heightmap.Types.WORLD_SURFACE, 3, 5));
		// Where no block was written, at 500, 500, the answer is the level's m_141937_ value.
		assertEquals(overworld.m_141937_(), reader.get(overworld, Heightmap.Types.WORLD_SURFACE, 500, 500));
		overworld.m_7731_(new BlockPos(3, 90, 5), Blocks.f_50080_.m_49966_(), 3);
		// A taller block at 3, 90, 5 must give 91, not the earlier 61.
		assertEquals(91, reader.get(overworld, Heightmap.Types.WORLD_SURFACE, 3, 5));
	}

	@Test
	void pullRandomAndChunkSquare() {
		// The first seed yields the same ints as a new Random(42). A later call returns the same
		// object reseeded, which matches a new Random(7).
		Random random = PullSpeedRandom.forSeed(42L);
		Random fresh = new Random(42L);
		for (int i = 0; i < 3; i++) assertEquals(fresh.nextInt(), random.nextInt());
		assertSame(random, PullSpeedRandom.forSeed(7L));
		assertEquals(new Random(7L).nextDouble(), random.nextDouble());

		assertTrue(ChunkSquare.contains(-1, 2, 1, 0, 2));
		assertFalse(ChunkSquare.contains(-1, 2, 2, 2, 2));
		assertFalse(ChunkSquare.contains(0, 0, 0, -3, 2));
		assertFalse(ChunkSquare.contains(0, 0, 0, 0, -1));
	}

	@Test
	void beamGeometryFollowsTheStormAndItsCutoff() {
		ServerLevel level = new Start("J24f").overworld;
		WitherStormEntity storm = WitherStormModEntityTypes.WITHER_STORM.get().m_20615_(level);
		storm.m_6034_(0, 100, 0);
		storm.setPhase(3);
		// Phase 3 yields no beam, while in phase 4 each of the three heads has one.
		assertNull(StormBeamGeometry.get(storm, 0, 1.0F));
		storm.setPhase(4);
		for (int head = 0; head < 3; head++) {
			StormBeamGeometry.Beam beam = StormBeamGeometry.get(storm, head, 1.0F);
			assertEquals(1.0, beam.direction().m_82553_(), 1.0E-6);
			// Each beam at phase 4 has length 270, so 135 along its direction is its middle.
			assertEquals(270.0, beam.length());
			Vec3 along = beam.origin().m_82549_(beam.direction().m_82490_(135));
			assertTrue(beam.contains(along));
			// An offset of 7.6 on right is still contained and 7.7 on up is not, while a point one
			// direction step behind the origin is outside.
			assertTrue(beam.contains(along.m_82549_(beam.right().m_82490_(7.6))));
			assertFalse(beam.contains(along.m_82549_(beam.up().m_82490_(7.7))));
			assertFalse(beam.contains(beam.origin().m_82546_(beam.direction())));
			// The block 7.6 up from the middle intersects, and the block 10 up does not.
			assertTrue(beam.intersectsBlock(BlockPos.m_274446_(along.m_82549_(beam.up().m_82490_(7.6)))));
			assertFalse(beam.intersectsBlock(BlockPos.m_274446_(along.m_82549_(beam.up().m_82490_(10)))));
		}
		StormBeamGeometry.Beam before = StormBeamGeometry.get(storm, 1, 1.0F);
		// With storm and head unchanged, the same Beam object comes back.
		assertSame(before, StormBeamGeometry.get(storm, 1, 1.0F));
		storm.m_6034_(10, 100, 0);
		storm.getHeadManager().getHead(1).setTractorBeamCutoff(50);
		// Moving the storm 10 in x and setting head 1's cutoff to 50 yields a new beam: length 50,
		// origin shifted by 10, and a point 60 along is outside.
		StormBeamGeometry.Beam after = StormBeamGeometry.get(storm, 1, 1.0F);
		assertEquals(50.0, after.length());
		assertEquals(before.origin().m_82520_(10, 0, 0).m_82554_(after.origin()), 0.0, 1.0E-6);
		assertFalse(after.contains(after.origin().m_82549_(after.direction().m_82490_(60))));
		// getUnclipped ignores the cutoff and still reports 270.
		assertEquals(270.0, StormBeamGeometry.getUnclipped(storm, 1, 1.0F).length());
	}
}
