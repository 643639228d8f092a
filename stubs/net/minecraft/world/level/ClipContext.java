// Stand-in for Minecraft's ray-trace context (net.minecraft.world.level.ClipContext): start, end and what the ray stops at.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
	private final Vec3 from;
	private final Vec3 to;
	private final Block block;
	private final Fluid fluid;

	public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
		this.from = from;
		this.to = to;
		this.block = block;
		this.fluid = fluid;
	}

	// getFrom
	public Vec3 m_45702_() {
		return from;
	}

	public Vec3 to() {
		return to;
	}

	// whether the ray stops at this state
	public boolean hits(BlockState state) {
		return block == Block.COLLIDER && state.m_60734_().solid || fluid != Fluid.NONE && !state.m_60819_().m_76178_();
	}

	public enum Block {
		COLLIDER
	}

	public enum Fluid {
		NONE
	}
}
