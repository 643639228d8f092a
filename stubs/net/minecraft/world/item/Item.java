// Stand-in for Minecraft's item (net.minecraft.world.item.Item): an identity.
package net.minecraft.world.item;

public class Item {
}
