/*
 * Lets a chunk section report the first portal column between two local x values in one y, z row,
 * as a local x or a negative value for none.
 */
package com.rensaren.cwsmoptimizations;

public interface PortalSectionAccess {
	int cwsm$firstPortalX(int minimumX, int maximumX, int y, int z);
}
