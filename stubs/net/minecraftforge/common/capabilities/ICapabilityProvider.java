// Stand-in for Forge's capability holder (net.minecraftforge.common.capabilities.ICapabilityProvider): implemented by the entities and levels that carry capabilities.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.common.util.LazyOptional;

public interface ICapabilityProvider {
	<T> LazyOptional<T> getCapability(Capability<T> capability);
}
