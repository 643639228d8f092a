/*
 * Spawns parrots around a player whom a storm targets, and counts how often the imitation sound
 * appears in the overworld's recorded sounds. Cooldown is fixed at 40 and spread at 0. Under those
 * settings, wild and silent parrots bring no play in 60 ticks, a shoulder parrot brings the first,
 * and a further tamed parrot waits out the cooldown before the second. The saved parameters are
 * put back in the finally block.
 */
package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.Storms;
import com.rensaren.cwsmoptimizations.example.Start;

import java.nio.file.Files;
import java.util.Collections;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Parrot;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.junit.jupiter.api.Test;

/** J14: a tamed parrot near the storm's target imitates the storm, then waits out its cooldown. */
class ParrotStormImitationTest {
	private static final String SOUND = "SoundEvent[cwsmoptimizations:parrot_storm_imitation]";

	@Test
	void parrotImitatesThenWaits() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Parrots");
		// Both parameters are shared config, so their values are kept here and restored below;
		// otherwise later tests would run with 40 and 0.
		int cooldown = FeatureParameter.PARROT_COOLDOWN.get(), spread = FeatureParameter.PARROT_SPREAD.get();
		FeatureConfig.PARAMETERS.get(FeatureParameter.PARROT_COOLDOWN).set(40);
		FeatureConfig.PARAMETERS.get(FeatureParameter.PARROT_SPREAD).set(0);
		try {
			WitherStormEntity storm = Storms.add(s.overworld, 2, 0, 150, 0);
			storm.getUltimateTargetManager().get().setUltimateTarget(s.player);
			// a wild parrot and a silenced one do not count: until one that counts comes, the due sound waits
			parrot(s, 3, false, false);
			parrot(s, -3, true, true);
			s.play(60);
			assertEquals(0, plays(s));
			// a parrot on the owner's shoulder counts
			CompoundTag shoulder = new CompoundTag();
			shoulder.m_128359_("id", "minecraft:parrot");
			shoulder.m_128362_("Owner", s.player.m_20148_());
			s.player.setShoulderEntityRight(shoulder);
			for (int i = 0; i < 20; i++) s.tick();
			assertEquals(1, plays(s));
			parrot(s, 2, true, false);
			// The counts pin the timing: no second play after 39 more ticks but one on the 40th
			// means the first came on the 20th tick above and the second exactly 40 ticks later.
			for (int i = 0; i < 39; i++) s.tick();
			assertEquals(1, plays(s));
			s.tick();
			assertEquals(2, plays(s));
		} finally {
			FeatureConfig.PARAMETERS.get(FeatureParameter.PARROT_COOLDOWN).set(cooldown);
			FeatureConfig.PARAMETERS.get(FeatureParameter.PARROT_SPREAD).set(spread);
		}
	}

	private static void parrot(Start s, double x, boolean tame, boolean silent) {
		Parrot parrot = EntityType.PARROT.m_20615_(s.overworld);
		parrot.m_6034_(x, 0, 0);
		if (tame) parrot.tame(s.player.m_20148_());
		parrot.m_20225_(silent);
		s.overworld.addFreshEntity(parrot);
	}

	private static int plays(Start s) {
		return Collections.frequency(s.overworld.sounds, SOUND);
	}
}
