/*
 * Hook that a wither sickness tracker implements to discard its sync state.
 */
package com.rensaren.cwsmoptimizations;

public interface SicknessSyncReset {
	void cwsm$invalidateSicknessSync();
}
