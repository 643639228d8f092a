// Stand-in for Minecraft's mob effect (net.minecraft.world.effect.MobEffect): an identity.
package net.minecraft.world.effect;

public class MobEffect {
}
