package com.rensaren.cwsmoptimizations;

import net.minecraft.world.entity.Entity;

/** Access to the storms tracked by a level's entity index. */
public interface StormIndexAccess {
	/**
	 * Only the storms the index holds, so callers need not scan every entity.
	 */
	Iterable<? extends Entity> cwsm$storms();
}
