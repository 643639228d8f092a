/*
 * Exposes a RelativePositionCorrection that a boolean argument selects.
 */
package com.rensaren.cwsmoptimizations.client;

public interface ClusterInterpolationState {
	RelativePositionCorrection cwsm$getCorrection(boolean oldCorrection);
}
