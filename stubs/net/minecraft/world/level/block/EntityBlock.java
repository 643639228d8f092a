// Stand-in for Minecraft's block-entity holder mark (net.minecraft.world.level.block.EntityBlock): blocks whose states carry a block entity.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
