/*
 * Checks that crop withering shares one budget between the storms in the crop phase. The radius is
 * set to 1 and the budget to 4, and both are restored in finally, because the parameters are
 * shared config. Each storm stands over a 3×3 patch of wheat. After 20 ticks, the patch at a
 * phase-4 storm has lost two age steps, and the patch of seedlings at a phase-5 storm has lost one
 * or two crops. The patch at a phase-3 storm is untouched.
 */
package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.Storms;
import com.rensaren.cwsmoptimizations.example.Start;

import java.nio.file.Files;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;


import org.junit.jupiter.api.Test;

/** J9: crops near storms of the crop phase wither within the shared budget. */
class CropWitheringTest {
	/**
	 * A single CropBlock instance is used for both placing and reading, so the state comparisons
	 * in crops() match.
	 */
	private static final CropBlock WHEAT = new CropBlock();

	@Test
	void budgetIsSharedByStormsOfTheCropPhase() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Crops");
		// The original values are kept so that finally can restore them.
		int radius = FeatureParameter.CROP_RADIUS.get(), budget = FeatureParameter.CROP_BUDGET.get();
		FeatureConfig.PARAMETERS.get(FeatureParameter.CROP_RADIUS).set(1);
		FeatureConfig.PARAMETERS.get(FeatureParameter.CROP_BUDGET).set(4);
		try {
			// Ripe wheat, age 7, under a phase-4 storm; nine crops give an age total of 63.
			storm(s, 0, 4, 7);
			// Seedlings, age 0, under a phase-5 storm, so withering can only remove them.
			storm(s, 100, 5, 0);
			storm(s, 200, 3, 7);
			s.play(20);
			// four attempts alternate: two near each storm of phase 4 and up, none near the phase 3 storm
			assertEquals(9 * 7 - 2, ages(s, 0));
			int left = crops(s, 100);
			// Either 7 or 8 of the 9 seedlings may remain.
			assertTrue(left == 7 || left == 8, "seedlings left " + left);
			assertEquals(9 * 7, ages(s, 200));
		} finally {
			FeatureConfig.PARAMETERS.get(FeatureParameter.CROP_RADIUS).set(radius);
			FeatureConfig.PARAMETERS.get(FeatureParameter.CROP_BUDGET).set(budget);
		}
	}

	private static void storm(Start s, int x, int phase, int age) {
		// The storm stands at y 80 over the centre of its patch.
		Storms.add(s.overworld, phase, x + 0.5, 80, 0.5);
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
			s.overworld.m_7731_(new BlockPos(x + dx, 63, dz), Blocks.f_50080_.m_49966_(), 3);
			s.overworld.m_7731_(new BlockPos(x + dx, 64, dz), WHEAT.m_52289_(age), 3);
		}
	}

	private static int ages(Start s, int x) {
		int sum = 0;
		// Adds up the ages of the nine cells.
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) sum += WHEAT.m_52305_(s.overworld.m_8055_(new BlockPos(x + dx, 64, dz)));
		return sum;
	}

	private static int crops(Start s, int x) {
		int count = 0;
		for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) {
			BlockState state = s.overworld.m_8055_(new BlockPos(x + dx, 64, dz));
			// Counts only the cells that still hold this wheat.
			if (state.m_60713_(WHEAT)) count++;
		}
		return count;
	}
}
