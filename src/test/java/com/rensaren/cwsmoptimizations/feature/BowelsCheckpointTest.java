/*
 * Checks the bowels checkpoint. A bowels level gets a floor from x -2 to 40, a manager with one
 * instance and a command block boss at the origin that is in its boss fight with 10 health. The
 * test player joins the instance and stands on the ground at x 20.5. After 20 played ticks, the
 * destination must be that sampled block. A later sample taken 5 blocks from the boss must not
 * replace it. Once the spot is blocked, the destination falls back to the manager's entrance
 * position.
 */
package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.example.Start;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;

import nonamecrackers2.witherstormmod.WitherStormMod;
import nonamecrackers2.witherstormmod.common.capability.WitherStormBowelsManager;
import nonamecrackers2.witherstormmod.common.entity.CommandBlockEntity;
import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;

import org.junit.jupiter.api.Test;

/** J7: a checkpoint is sampled during the boss fight in the bowels and used on re-entry. */
class BowelsCheckpointTest {
	@Test
	void sampledSpotBecomesDestination() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Bowels");
		// A server level under the bowels key, built directly rather than loaded.
		ServerLevel bowels = new ServerLevel(s.server, ResourceKey.m_135785_(Registries.f_256858_, WitherStormMod.bowelsLocation()));
		for (int x = -2; x <= 40; x++) for (int z = -2; z <= 2; z++) bowels.m_7731_(new BlockPos(x, 63, z), Blocks.f_50080_.m_49966_(), 3);
		WitherStormBowelsManager manager = new WitherStormBowelsManager();
		// The manager is put straight into the level's capabilities so the feature can find it.
		bowels.capabilities.put(WitherStormModCapabilities.BOWELS_MANAGER, manager);
		WitherStormBowelsManager.BowelsInstance instance = manager.createInstance(new BlockPos(0, 64, 0));
		CommandBlockEntity boss = new CommandBlockEntity(new EntityType<>(CommandBlockEntity::new, 1, 1), bowels);
		boss.m_6034_(0.5, 64, 0.5);
		boss.setState(CommandBlockEntity.State.BOSSFIGHT);
		boss.setHealth(10);
		bowels.addFreshEntity(boss);
		// The instance is tied to the boss by its UUID.
		instance.setCommandBlockUUID(boss.m_20148_());
		instance.addEntity(s.player);
		s.player.changeLevel(bowels);
		s.player.m_6034_(20.5, 64, 0.5);
		s.player.setOnGround(true);
		// Twenty ticks give the feature time to take a sample at x 20.5.
		s.play(20);

		// The block position of the player's feet at (20.5, 64, 0.5).
		BlockPos spot = new BlockPos(20, 64, 0);
		BlockPos fallback = manager.calculateEntrancePos(instance);
		assertEquals(spot, BowelsCheckpoint.destination(s.player, bowels, instance, fallback));
		// too near the boss: the next sample keeps the earlier spot
		s.player.m_6034_(5.5, 64, 0.5);
		// Another twenty ticks at x 5.5, close to the boss at 0.5.
		for (int i = 0; i < 20; i++) s.tick();
		assertEquals(spot, BowelsCheckpoint.destination(s.player, bowels, instance, fallback));
		// the spot is walled up since: back to the stock entrance
		bowels.m_7731_(spot.m_6630_(1), Blocks.f_50080_.m_49966_(), 3);
		assertEquals(fallback, BowelsCheckpoint.destination(s.player, bowels, instance, fallback));
	}
}
