// Stand-in for Minecraft's ChestBlock (net.minecraft.world.level.block.ChestBlock): a solid block with a block entity.
package net.minecraft.world.level.block;

public class ChestBlock extends Block implements EntityBlock {
}
