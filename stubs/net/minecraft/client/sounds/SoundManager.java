// Stand-in for Minecraft's sound manager (net.minecraft.client.sounds.SoundManager): records plays; a sound counts as active until stopped.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
	// Every sound played, in order, and the delay of those played with one.
	public final List<SoundInstance> played = new ArrayList<>();
	public final Map<SoundInstance, Integer> delays = new HashMap<>();
	private final List<SoundInstance> active = new ArrayList<>();

	// play
	public void m_120367_(SoundInstance sound) {
		played.add(sound);
		active.add(sound);
	}

	// playDelayed
	public void m_120369_(SoundInstance sound, int delay) {
		delays.put(sound, delay);
		m_120367_(sound);
	}

	// stop
	public void m_120399_(SoundInstance sound) {
		active.remove(sound);
	}

	// isActive
	public boolean m_120403_(SoundInstance sound) {
		return active.contains(sound);
	}
}
