// Stand-in for Minecraft's ticking sound (net.minecraft.client.resources.sounds.TickableSoundInstance).
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
	// isStopped
	boolean m_7801_();

	// tick
	void m_7788_();
}
