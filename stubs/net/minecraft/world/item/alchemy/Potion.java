// Stand-in for Minecraft's potion (net.minecraft.world.item.alchemy.Potion): an identity.
package net.minecraft.world.item.alchemy;

public class Potion {
}
