package com.rensaren.cwsmoptimizations;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

/** The check JunkProtectionBytecodePatch calls in place of the storm's stream over protection boxes. */
public final class PlayerProtectionBoxes {
	private PlayerProtectionBoxes() {
	}

	/**
	 * True when no box of the list contains the entity's position, as the replaced
	 * allMatch(box -> !box.contains(entity.position())) answers.
	 */
	public static boolean outsideAll(List<AABB> boxes, Entity entity) {
		for (AABB box : boxes)
			if (box.m_82390_(entity.m_20182_()))
				return false;
		return true;
	}
}
