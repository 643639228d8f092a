// Stand-in for Minecraft's block tags (net.minecraft.tags.BlockTags): only the tags this mod reads.
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public class BlockTags {
	// blocks that hurt whoever stands in them
	public static final TagKey<Block> f_13076_ = new TagKey<>(new ResourceLocation("minecraft", "fire"));
}
