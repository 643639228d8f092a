// Stand-in for Minecraft's block list (net.minecraft.world.level.block.Blocks): the blocks this mod names.
package net.minecraft.world.level.block;

import net.minecraft.tags.BlockTags;

public final class Blocks {
	// air: replaceable, nothing to collide with
	public static final Block f_50016_ = new Block(false, true);
	// obsidian
	public static final Block f_50080_ = new Block();
	// fire
	public static final Block f_50083_ = new Block(false, true);
	// nether portal
	public static final Block f_50142_ = new NetherPortalBlock();
	// the blocks that hurt a player standing in them
	public static final Block f_50450_ = new Block();
	public static final Block f_50128_ = new Block();
	public static final Block f_50070_ = new Block(false, false);
	public static final Block f_50685_ = new Block(false, false);
	public static final Block f_152499_ = new Block(false, false);

	static {
		f_50083_.tags.add(BlockTags.f_13076_);
	}

	private Blocks() {
	}
}
