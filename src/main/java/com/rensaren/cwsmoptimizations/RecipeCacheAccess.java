package com.rensaren.cwsmoptimizations;

/** Invalidates the cached recipe data. */
public interface RecipeCacheAccess {
	/**
	 * Drops the cached recipe data; the implementer decides what is rebuilt.
	 */
	void cwsm$invalidate();
}
