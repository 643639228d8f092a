// Stand-in for Minecraft's nether portal block (net.minecraft.world.level.block.NetherPortalBlock): a non-solid block with a horizontal axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class NetherPortalBlock extends Block {
	// AXIS
	public static final EnumProperty<Direction.Axis> f_54904_ = new EnumProperty<>("axis", Direction.Axis.X, Direction.Axis.Z);

	public NetherPortalBlock() {
		super(false, false, f_54904_);
	}
}
