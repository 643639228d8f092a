// Stand-in for Minecraft's entity section (net.minecraft.world.level.entity.EntitySection): named by the mod's section mixins only.
package net.minecraft.world.level.entity;

public class EntitySection<T extends EntityAccess> {
}
