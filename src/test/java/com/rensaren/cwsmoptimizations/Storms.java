package com.rensaren.cwsmoptimizations;

import net.minecraft.server.level.ServerLevel;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes;

/** The storm the tests stand up: of a phase, at a position, added to its level. */
public final class Storms {
	private Storms() {
	}

	public static WitherStormEntity add(ServerLevel level, int phase, double x, double y, double z) {
		WitherStormEntity storm = WitherStormModEntityTypes.WITHER_STORM.get().m_20615_(level);
		storm.setPhase(phase);
		storm.m_6034_(x, y, z);
		level.addFreshEntity(storm);
		return storm;
	}
}
