/*
 * Entity type test that passes players, formidibombs and withered symbionts through and rejects
 * every other entity.
 */
package com.rensaren.cwsmoptimizations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.entity.EntityTypeTest;

import nonamecrackers2.witherstormmod.common.entity.FormidibombEntity;
import nonamecrackers2.witherstormmod.common.entity.WitheredSymbiontEntity;

/** Type test accepting only players, formidibombs and withered symbionts. */
public final class RestrictionTypeTest implements EntityTypeTest<Entity, Entity> {
	/**
	 * Stateless, so one shared instance serves every query.
	 */
	public static final RestrictionTypeTest INSTANCE = new RestrictionTypeTest();

	private RestrictionTypeTest() {
	}

	/**
	 * Takes Object so it can be called without a cast; null fails every instanceof and gives
	 * false.
	 */
	public static boolean matches(Object entity) {
		return entity instanceof Player
				|| entity instanceof FormidibombEntity
				|| entity instanceof WitheredSymbiontEntity;
	}

	@Override
	public Entity m_141992_(Entity entity) {
		// Returns the entity itself when it matches, and null to reject it.
		return matches(entity) ? entity : null;
	}

	@Override
	public Class<? extends Entity> m_142225_() {
		// The base class is Entity, so candidates are not narrowed by class first, and all
		// filtering happens in m_141992_.
		return Entity.class;
	}
}
