/*
 * Entity type test that accepts any living entity and also carries one chosen candidate entity for
 * the code that uses it.
 */
package com.rensaren.cwsmoptimizations;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.entity.EntityTypeTest;

/** Living-entity type test that carries a single target candidate. */
public final class TargetCandidateTypeTest implements EntityTypeTest<Entity, LivingEntity> {
	/**
	 * Set once at construction; the test methods below never read it.
	 */
	public final LivingEntity candidate;

	public TargetCandidateTypeTest(LivingEntity candidate) {
		this.candidate = candidate;
	}

	@Override
	public LivingEntity m_141992_(Entity entity) {
		// Any LivingEntity passes as itself; every other entity, and null, gives null.
		return entity instanceof LivingEntity living ? living : null;
	}

	@Override
	public Class<? extends Entity> m_142225_() {
		return LivingEntity.class;
	}
}
