// Stand-in for Minecraft's ShulkerBoxBlock (net.minecraft.world.level.block.ShulkerBoxBlock): a solid block with a block entity.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block implements EntityBlock {
}
