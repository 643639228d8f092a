// Stand-in for Minecraft's sound category (net.minecraft.sounds.SoundSource): only the constants this mod uses.
package net.minecraft.sounds;

public enum SoundSource {
	HOSTILE, NEUTRAL
}
