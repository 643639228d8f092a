// Stand-in for Minecraft's chunk section (net.minecraft.world.level.chunk.LevelChunkSection): 16x16x16 block states, air where unset; with the mod's PortalSectionMixin woven in as it is at run time.
package net.minecraft.world.level.chunk;

import java.lang.reflect.Method;
import java.util.function.Predicate;

import com.rensaren.cwsmoptimizations.mixin.PortalSectionMixin;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class LevelChunkSection extends PortalSectionMixin {
	private static final Method CHANGED = woven();
	private final BlockState[] states = new BlockState[4096];
	private int nonEmpty;

	private static int index(int x, int y, int z) {
		return y << 8 | z << 4 | x;
	}

	// getBlockState(localX, localY, localZ)
	public BlockState m_62982_(int x, int y, int z) {
		BlockState state = states[index(x, y, z)];
		return state == null ? Blocks.f_50016_.m_49966_() : state;
	}

	// setBlockState: returns the state replaced
	public BlockState setBlockState(int x, int y, int z, BlockState state, boolean lock) {
		BlockState old = m_62982_(x, y, z);
		states[index(x, y, z)] = state;
		nonEmpty += (state.m_60795_() ? 0 : 1) - (old.m_60795_() ? 0 : 1);
		try {
			CHANGED.invoke(this, x, y, z, state, lock, new CallbackInfoReturnable<>("setBlockState", false, old));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return old;
	}

	// the mixin's handler injected at the return of setBlockState
	private static Method woven() {
		try {
			Method method = PortalSectionMixin.class.getDeclaredMethod("cwsm$changed", int.class, int.class, int.class, BlockState.class, boolean.class, CallbackInfoReturnable.class);
			method.setAccessible(true);
			return method;
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		}
	}

	// maybeHas: whether any state in the section passes
	public boolean m_63002_(Predicate<BlockState> test) {
		if (nonEmpty < 4096 && test.test(Blocks.f_50016_.m_49966_())) {
			return true;
		}
		for (BlockState state : states) {
			if (state != null && !state.m_60795_() && test.test(state)) {
				return true;
			}
		}
		return false;
	}
}
