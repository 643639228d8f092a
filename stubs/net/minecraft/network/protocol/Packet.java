// Stand-in for Minecraft's packet (net.minecraft.network.protocol.Packet): a marker for what a connection sends.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
