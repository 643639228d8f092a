/*
 * Checks the spatial searches and entity indexes, with each test on a fresh Start level. The first
 * test places jukeboxes and bombs on the edges of a box spanning several chunks and just past
 * those edges. It then compares the JukeboxSearch and BombSearch results as sets. The second
 * spawns storms and other entities to check StormLookup's order and removal, the restriction-type
 * query, and TargetSectionIndex's counting, abort and fall-back. The third sets portal blocks
 * around an origin and follows PortalSearch.find through later block changes.
 */
package com.rensaren.cwsmoptimizations;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.rensaren.cwsmoptimizations.example.Start;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.JukeboxBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.blockentity.FormidibombBlockEntity;
import nonamecrackers2.witherstormmod.common.entity.FormidibombEntity;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.WitheredSymbiontEntity;
import nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes;

import org.junit.jupiter.api.Test;

/** J21 to J23: the chunk, entity and portal indexes the storm's searches go through. */
class ServerIndexesTest {
	/**
	 * The one block state passed to every block entity built below.
	 */
	private static final BlockState STONE = Blocks.f_50080_.m_49966_();

	/**
	 * Shifts the two values read from the entity right by 4, which floors negatives, so -4 becomes
	 * -1 and 39 becomes 2. The result picks the chunk whose setBlockEntity receives the entity.
	 */
	private static <T extends BlockEntity> T put(ServerLevel level, T entity) {
		level.m_6325_(entity.m_58899_().m_123341_() >> 4, entity.m_58899_().m_123343_() >> 4).setBlockEntity(entity);
		return entity;
	}

	/**
	 * Sets playing after construction; the searches must return only entities with it true.
	 */
	private static JukeboxBlockEntity jukebox(ServerLevel level, int x, int z, boolean playing) {
		JukeboxBlockEntity jukebox = put(level, new JukeboxBlockEntity(null, new BlockPos(x, 64, z), STONE));
		jukebox.playing = playing;
		return jukebox;
	}

	/**
	 * Returns the entity with its own type, so callers keep a typed reference after
	 * addFreshEntity.
	 */
	private static <T extends Entity> T spawn(ServerLevel level, T entity, double x, double y, double z) {
		entity.m_6034_(x, y, z);
		level.addFreshEntity(entity);
		return entity;
	}

	@Test
	void searchesFindPlayingJukeboxesAndBombsOverSeveralChunks() {
		ServerLevel level = new Start("J21").overworld;
		// Box x -4..40 spans chunks -1 to 2; a block counts when its x/z centre lies inside.
		AABB box = new AABB(-4, 0, -8, 40, 128, 16);
		// West sits at the box's low x edge, -4 with centre -3.5, and east at 39 with centre 39.5.
		// Middle sits on the low z edge -8, so all three count.
		JukeboxBlockEntity west = jukebox(level, -4, 3, true), middle = jukebox(level, 20, -8, true), east = jukebox(level, 39, 15, true);
		jukebox(level, 22, 4, false);
		// Centres of -4.5 and 40.5 fall just outside x -4 to 40, and 50 is far past it, so these
		// playing jukeboxes are excluded.
		jukebox(level, -5, 3, true);
		jukebox(level, 40, 3, true);
		jukebox(level, 50, 3, true);
		// A plain block entity inside the box must be ignored by both searches.
		put(level, new BlockEntity(null, new BlockPos(6, 64, 6), STONE));
		BlockEntity bomb = put(level, new FormidibombBlockEntity(null, new BlockPos(-2, 64, 0), STONE));
		// The bomb at z 12 is inside, while its twin at z 16 has centre 16.5, past the box's z
		// limit of 16.
		BlockEntity farBomb = put(level, new FormidibombBlockEntity(null, new BlockPos(33, 64, 12), STONE));
		put(level, new FormidibombBlockEntity(null, new BlockPos(33, 64, 16), STONE));

		// Compared as sets because the test does not fix the order of results.
		assertEquals(Set.of(west, middle, east), Set.copyOf(JukeboxSearch.getPlayingJukeboxesInAABB(level, box)));
		assertEquals(Set.of(bomb, farBomb), Set.copyOf(BombSearch.get(level, box)));
	}

	@Test
	void entityIndexesAnswerStormRestrictionAndTargetQueries() {
		Start s = new Start("J22");
		ServerLevel level = s.overworld;
		WitherStormEntity first = spawn(level, WitherStormModEntityTypes.WITHER_STORM.get().m_20615_(level), 100, 64, 0);
		LivingEntity mob = spawn(level, EntityType.f_20501_.m_20615_(level), 1, 0, 1);
		WitherStormEntity second = spawn(level, WitherStormModEntityTypes.WITHER_STORM.get().m_20615_(level), -100, 64, 0);
		Entity bomb = spawn(level, new FormidibombEntity(null, level), 2, 0, 0);
		LivingEntity symbiont = spawn(level, new WitheredSymbiontEntity(null, level), 0, 0, 2);
		spawn(level, new FormidibombEntity(null, level), 40, 0, 0);

		// StormLookup: the storms alone, in the order they joined; a removed storm drops out.
		assertEquals(List.of(first, second), list(StormLookup.get(level)));
		// After removal only the second storm remains.
		level.removeEntity(first);
		assertEquals(List.of(second), list(StormLookup.get(level)));

		// The restriction query IgnoredTargetsSearchMixin and SymbiontRestrictionSearchMixin make.
		AABB near = new AABB(-8, -8, -8, 8, 8, 8);
		// The mob at 1, 0, 1 lies within near yet is not expected, so the type test leaves it out.
		// The storms and the bomb at x 40 are out of range.
		assertEquals(Set.of(s.player, bomb, symbiont), Set.copyOf(level.m_142425_(RestrictionTypeTest.INSTANCE, near, EntitySelector.f_20408_)));

		// TargetSectionIndex as TargetSectionIndexMixin feeds it: living members by identity, counted.
		TargetSectionIndex index = new TargetSectionIndex();
		// The mob is added twice, so a query for it reports it twice; the bomb never appears in a
		// query for the mob.
		index.add(mob);
		index.add(bomb);
		index.add(mob);
		List<Entity> seen = new ArrayList<>();
		assertEquals(AbortableIterationConsumer.Continuation.CONTINUE, index.query(mob, near, e -> { seen.add(e); return AbortableIterationConsumer.Continuation.CONTINUE; }));
		assertEquals(List.of(mob, mob), seen);
		// An ABORT from the consumer becomes the query's result.
		assertEquals(AbortableIterationConsumer.Continuation.ABORT, index.query(mob, near, e -> AbortableIterationConsumer.Continuation.ABORT));
		// A box far from every member finds nothing, so the consumer must never run and the result
		// stays CONTINUE.
		assertEquals(AbortableIterationConsumer.Continuation.CONTINUE, index.query(mob, new AABB(20, 20, 20, 30, 30, 30), e -> fail()));
		// Rebuilding replaces the contents: the mob disappears, and the symbiont, listed once, is
		// reported once.
		index.rebuild(List.of(symbiont, bomb));
		index.query(mob, near, e -> fail());
		seen.clear();
		index.query(symbiont, near, e -> { seen.add(e); return AbortableIterationConsumer.Continuation.CONTINUE; });
		assertEquals(List.of(symbiont), seen);
		// A player overrides isSpectator, so identity counting gives way to the native query.
		index.add(s.player);
		// After identity counting is off, query throws IllegalStateException instead of answering,
		// so a caller has to check canUseIdentity first.
		assertFalse(index.canUseIdentity());
		assertThrows(IllegalStateException.class, () -> index.query(symbiont, near, e -> AbortableIterationConsumer.Continuation.CONTINUE));
	}

	/**
	 * Copies an Iterable into a list so its order can be compared with equals.
	 */
	private static List<Entity> list(Iterable<? extends Entity> entities) {
		List<Entity> out = new ArrayList<>();
		entities.forEach(out::add);
		return out;
	}

	@Test
	void portalSearchReturnsTheFirstPortalInScanOrderAndFollowsChanges() {
		ServerLevel level = new Start("J23").overworld;
		BlockState portal = Blocks.f_50142_.m_49966_(), air = Blocks.f_50016_.m_49966_();
		// The origin is a block centre; the scans below use radius 16 around it.
		Vec3 origin = new Vec3(0.5, 70.5, 5.5);
		level.m_7731_(new BlockPos(10, 70, 6), portal, 3);
		level.m_7731_(new BlockPos(-3, 70, 6), portal, 3);
		level.m_7731_(new BlockPos(0, 72, 6), portal, 3);
		// Two portals share row z 6, y 70 at x 10 and -3, a third is higher at y 72, and a fourth
		// is further out at z 9.
		level.m_7731_(new BlockPos(0, 70, 9), portal, 3);
		// Rows go by z, then y, then x across chunk borders.
		assertEquals(new BlockPos(-3, 70, 6), PortalSearch.find(level, origin, 16));
		// Changes after the sections indexed their portals are seen.
		level.m_7731_(new BlockPos(-3, 70, 6), air, 3);
		// With -3 cleared, x 10 on the same row comes next.
		assertEquals(new BlockPos(10, 70, 6), PortalSearch.find(level, origin, 16));
		level.m_7731_(new BlockPos(16, 66, -11), portal, 3);
		// This portal's z of -11 is a row scanned before z 6, so it wins over x 10.
		assertEquals(new BlockPos(16, 66, -11), PortalSearch.find(level, origin, 16));
		// Portals just past the radius, on a scanned row of a scanned section, are not found.
		for (BlockPos pos : List.of(new BlockPos(16, 66, -11), new BlockPos(10, 70, 6), new BlockPos(0, 72, 6), new BlockPos(0, 70, 9))) level.m_7731_(pos, air, 3);
		level.m_7731_(new BlockPos(17, 70, 6), portal, 3);
		level.m_7731_(new BlockPos(0, 75, 6), portal, 3);
		// With every other portal cleared and only the two past the radius left, find returns
		// null.
		assertNull(PortalSearch.find(level, origin, 16));
	}
}
