// Stand-in for Forge's capability key (net.minecraftforge.common.capabilities.Capability): an identity key for ICapabilityProvider lookups.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
}
