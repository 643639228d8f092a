// Stand-in for Minecraft's weighted sound set (net.minecraft.client.sounds.WeighedSoundEvents): only its type is used.
package net.minecraft.client.sounds;

public class WeighedSoundEvents {
}
