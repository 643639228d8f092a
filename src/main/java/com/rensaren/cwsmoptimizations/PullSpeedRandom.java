/*
 * Hands out one Random per thread and reseeds it on every call, so the same seed always replays
 * the same sequence; do not keep a returned Random across another call on the same thread.
 */
package com.rensaren.cwsmoptimizations;

import java.util.Random;

public final class PullSpeedRandom {
	private static final ThreadLocal<Random> RANDOM = ThreadLocal.withInitial(() -> new Random(0L));

	private PullSpeedRandom() {}

	public static Random forSeed(long seed) {
		Random random = RANDOM.get();
		random.setSeed(seed);
		return random;
	}
}
