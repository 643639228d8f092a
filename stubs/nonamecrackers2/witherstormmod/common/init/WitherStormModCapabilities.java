// Stand-in for the host mod's capability keys (nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities).
package nonamecrackers2.witherstormmod.common.init;

import net.minecraftforge.common.capabilities.Capability;

import nonamecrackers2.witherstormmod.common.capability.WitherSicknessTracker;
import nonamecrackers2.witherstormmod.common.capability.WitherStormBowelsManager;

public class WitherStormModCapabilities {
	public static final Capability<WitherSicknessTracker> WITHER_SICKNESS_TRACKER = new Capability<>();
	public static final Capability<WitherStormBowelsManager> BOWELS_MANAGER = new Capability<>();
}
