/*
 * Checks flesh-carrying endermen. The spawn helper makes an enderman and posts FinalizeSpawn with
 * a given spawn type. It returns the mob without adding it, so a probe does not count toward the
 * limit. Natural spawns within range of a storm being torn apart carry its flesh. Event spawns,
 * spawns near a storm that is not torn and spawns far away carry nothing. Twelve loaded carriers
 * fill the limit. The second test lets the population spawn around a player, then moves the player
 * 300 blocks away. The named carrier loses its marker and stays, while the other is discarded.
 */
package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.example.Start;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.init.WitherStormModBlocks;
import nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes;

import org.junit.jupiter.api.Test;

/** J12: endermen near a storm being torn apart carry its flesh. */
class FleshEndermenTest {
	@Test
	void naturalSpawnNearTornStormCarriesFlesh() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Flesh");
		s.play(0);
		storm(s, 0, false);
		storm(s, 1000, true);
		// Near the storm at x 0, which is not torn.
		assertNull(spawn(s, 0, MobSpawnType.NATURAL).m_32530_());
		assertEquals(WitherStormModBlocks.TAINTED_FLESH_BLOCK.get().m_49966_(), spawn(s, 1040, MobSpawnType.NATURAL).m_32530_());
		// Same spot, but an EVENT spawn gets no flesh.
		assertNull(spawn(s, 1040, MobSpawnType.EVENT).m_32530_());
		// 200 blocks from the torn storm is out of range.
		assertNull(spawn(s, 1200, MobSpawnType.NATURAL).m_32530_());
		// twelve carriers near the storm are its limit
		for (int i = 0; i < 11; i++) s.overworld.addFreshEntity(spawn(s, 1000 + i, MobSpawnType.NATURAL));
		// With eleven loaded, a twelfth probe still carries flesh.
		assertNotNull(spawn(s, 1020, MobSpawnType.NATURAL).m_32530_());
		s.overworld.addFreshEntity(spawn(s, 1011, MobSpawnType.NATURAL));
		// The twelfth carrier is now loaded, so the next probe gets nothing.
		assertNull(spawn(s, 1020, MobSpawnType.NATURAL).m_32530_());
	}

	@Test
	void populationSpawnsNearPlayerThenPrunes() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Ambient");
		storm(s, 0, true);
		// A 121×121 floor gives the population room to spawn around the player.
		for (int x = -60; x <= 60; x++) for (int z = -60; z <= 60; z++) s.overworld.m_7731_(new BlockPos(x, 63, z), Blocks.f_50080_.m_49966_(), 3);
		s.player.m_6034_(0.5, 64, 0.5);
		s.play(80);
		List<EnderMan> carriers = s.overworld.m_6443_(EnderMan.class, new AABB(-60, 0, -60, 60, 128, 60), mob -> true);
		// After 80 ticks exactly two carriers exist, and loadedCount agrees with the scan.
		assertEquals(2, carriers.size());
		assertEquals(2, FleshEndermanPopulation.loadedCount(s.overworld));
		for (EnderMan mob : carriers) {
			assertTrue(mob.getPersistentData().m_128471_(FleshEndermanPopulation.MARKER));
			double d = Math.sqrt(mob.m_20280_(s.player));
			// Each carrier spawned between 24 and 49 blocks from the player.
			assertTrue(d >= 24 && d <= 49, "distance " + d);
		}
		// a named carrier stops being ambient and is kept; the other is discarded once no player is near
		carriers.get(0).setCustomName("Kept");
		s.player.m_6034_(300.5, 64, 0.5);
		// Forty ticks give the pruning time to run after the player has left.
		for (int i = 0; i < 40; i++) s.tick();
		assertEquals(0, FleshEndermanPopulation.loadedCount(s.overworld));
		assertFalse(carriers.get(0).m_213877_());
		assertFalse(carriers.get(0).getPersistentData().m_128441_(FleshEndermanPopulation.MARKER));
		assertTrue(carriers.get(1).m_213877_());
	}

	private static void storm(Start s, double x, boolean torn) {
		// The storm is created from its registered type and placed at y 100.
		WitherStormEntity storm = WitherStormModEntityTypes.WITHER_STORM.get().m_20615_(s.overworld);
		storm.m_6034_(x, 100, 0);
		storm.setBeingTornApart(torn);
		s.overworld.addFreshEntity(storm);
	}

	private static EnderMan spawn(Start s, double x, MobSpawnType type) {
		EnderMan mob = EntityType.f_20566_.m_20615_(s.overworld);
		mob.m_6034_(x, 64, 0);
		// The event is posted directly; the mob is never added here.
		MinecraftForge.EVENT_BUS.post(new MobSpawnEvent.FinalizeSpawn(mob, s.overworld, x, 64, 0, type));
		return mob;
	}
}
