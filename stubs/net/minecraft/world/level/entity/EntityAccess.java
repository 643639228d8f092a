// Stand-in for Minecraft's entity storage view (net.minecraft.world.level.entity.EntityAccess): what an entity store needs of an entity.
package net.minecraft.world.level.entity;

import java.util.UUID;

public interface EntityAccess {
	// getId
	int m_19879_();

	// getUUID
	UUID m_20148_();
}
