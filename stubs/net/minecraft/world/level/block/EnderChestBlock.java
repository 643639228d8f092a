// Stand-in for Minecraft's EnderChestBlock (net.minecraft.world.level.block.EnderChestBlock): a solid block with a block entity.
package net.minecraft.world.level.block;

public class EnderChestBlock extends Block implements EntityBlock {
}
