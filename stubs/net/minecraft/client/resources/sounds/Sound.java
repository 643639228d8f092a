// Stand-in for Minecraft's resolved sound file entry (net.minecraft.client.resources.sounds.Sound): only its type is used.
package net.minecraft.client.resources.sounds;

public class Sound {
}
