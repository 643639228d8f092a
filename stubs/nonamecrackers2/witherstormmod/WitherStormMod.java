// Stand-in for the host mod's main class (nonamecrackers2.witherstormmod.WitherStormMod): the bowels dimension lookups this mod calls.
package nonamecrackers2.witherstormmod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public class WitherStormMod {
	public static ResourceLocation bowelsLocation() {
		return new ResourceLocation("witherstormmod", "bowels");
	}

	// The stand-in has no dimension registry to search, so the level handed in is taken as the bowels.
	public static ServerLevel bowels(ServerLevel world) {
		return world;
	}
}
