// Stand-in for Minecraft's server level access (net.minecraft.world.level.ServerLevelAccessor): the server level behind a view.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor {
	// getLevel
	ServerLevel m_6018_();
}
