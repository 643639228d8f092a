// Stand-in for the host mod's world helpers (nonamecrackers2.witherstormmod.common.util.WorldUtil): exposure and entity queries.
package nonamecrackers2.witherstormmod.common.util;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class WorldUtil {
	// A block is exposed when any of its six neighbours is air.
	public static boolean isBlockExposed(Level level, BlockPos pos) {
		for (Direction direction : Direction.values())
			if (level.m_8055_(pos.m_121945_(direction)).m_60795_())
				return true;
		return false;
	}

	public static <T extends Entity> List<T> getPerformantEntitiesOfClass(ServerLevel level, Class<T> type, AABB box) {
		return level.m_45976_(type, box);
	}
}
