// Stand-in for Minecraft's random source (net.minecraft.util.RandomSource): backed by java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
	// create
	static RandomSource m_216327_() {
		return m_216335_(new Random().nextLong());
	}

	// create(seed)
	static RandomSource m_216335_(long seed) {
		Random random = new Random(seed);
		return random::nextInt;
	}

	// nextInt(bound)
	int m_188503_(int bound);
}
