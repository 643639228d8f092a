// Stand-in for Minecraft's trapped chest (net.minecraft.world.level.block.TrappedChestBlock): a chest.
package net.minecraft.world.level.block;

public class TrappedChestBlock extends ChestBlock {
}
