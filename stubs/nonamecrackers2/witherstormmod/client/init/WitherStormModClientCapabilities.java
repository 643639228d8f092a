// Stand-in for the host mod's client capability keys (nonamecrackers2.witherstormmod.client.init.WitherStormModClientCapabilities).
package nonamecrackers2.witherstormmod.client.init;

import net.minecraftforge.common.capabilities.Capability;

import nonamecrackers2.witherstormmod.client.capability.WitherStormDistantRenderer;

public class WitherStormModClientCapabilities {
	public static final Capability<WitherStormDistantRenderer> DISTANT_RENDERER = new Capability<>();
}
