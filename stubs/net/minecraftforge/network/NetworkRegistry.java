// Stand-in for Forge's channel registry (net.minecraftforge.network.NetworkRegistry): creates SimpleChannels; the two special peer version markers.
package net.minecraftforge.network;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
	public static final String ABSENT = "ABSENT";
	public static final String ACCEPTVANILLA = "ALLOWVANILLA";
	// The channels by name, as Forge keeps them.
	public static final Map<ResourceLocation, SimpleChannel> CHANNELS = new HashMap<>();

	public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
		SimpleChannel channel = new SimpleChannel();
		CHANNELS.put(name, channel);
		return channel;
	}
}
