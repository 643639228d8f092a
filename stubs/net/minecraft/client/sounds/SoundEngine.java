// Stand-in for Minecraft's sound engine (net.minecraft.client.sounds.SoundEngine): named as a mixin target only; SoundManager records the plays.
package net.minecraft.client.sounds;

public class SoundEngine {
}
