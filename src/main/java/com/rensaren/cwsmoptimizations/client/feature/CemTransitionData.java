package com.rensaren.cwsmoptimizations.client.feature;

/**
 * Keyframe tables of the parked phase 3 to 4 transition, in degrees. The transformation is off
 * (FeatureConfig.TRANSFORMATION_AVAILABLE), so every table holds one neutral key.
 */
final class CemTransitionData {
	/**
	 * [head in data order][channel]: channels 0 to 2 turn the head, 3 to 5 its lower jaw.
	 */
	static final float[][][] HEADS = new float[3][6][1];
	/**
	 * [tentacle][source bone][axis] for the five keyframed tentacles and their eleven source
	 * bones: bone 0 is the root, 1 to 10 are resampled onto the six segments.
	 */
	static final float[][][][] TENTACLES = new float[5][11][3][1];
	/**
	 * [tentacle][source bone]: seconds each key lasts; a zero length holds the single key.
	 */
	static final float[][][] DURATIONS = new float[5][11][1];

	private CemTransitionData() {}
}
