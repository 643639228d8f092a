// Stand-in for Minecraft's heightmap (net.minecraft.world.level.levelgen.Heightmap): the height types and which states each counts.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
	public enum Types {
		WORLD_SURFACE(state -> !state.m_60795_()),
		MOTION_BLOCKING(state -> state.m_60734_().solid || !state.m_60819_().m_76178_()),
		// there are no leaves here, so the same as MOTION_BLOCKING
		MOTION_BLOCKING_NO_LEAVES(state -> state.m_60734_().solid || !state.m_60819_().m_76178_());

		private final Predicate<BlockState> counts;

		Types(Predicate<BlockState> counts) {
			this.counts = counts;
		}

		public boolean counts(BlockState state) {
			return counts.test(state);
		}
	}
}
