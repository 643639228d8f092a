// Stand-in for Minecraft's damage source factory (net.minecraft.world.damagesource.DamageSources).
package net.minecraft.world.damagesource;

public class DamageSources {
	// magic
	public DamageSource m_269425_() {
		return new DamageSource("magic");
	}
}
