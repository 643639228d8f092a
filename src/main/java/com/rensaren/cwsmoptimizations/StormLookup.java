package com.rensaren.cwsmoptimizations;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Returns the level's storms from the storm index when available, otherwise
 * all of the level's entities.
 */
public final class StormLookup {
	private StormLookup() {
	}

	public static Iterable<? extends Entity> get(ServerLevel level) {
		// When m_142646_ implements StormIndexAccess, only storms come back; otherwise every
		// entity does, and callers must filter.
		if (level.m_142646_() instanceof StormIndexAccess index)
			return index.cwsm$storms();
		return level.m_8583_();
	}
}
