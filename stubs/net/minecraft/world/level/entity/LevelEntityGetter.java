// Stand-in for Minecraft's level entity getter (net.minecraft.world.level.entity.LevelEntityGetter): the level's entity store as seen from outside.
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T extends EntityAccess> {
}
