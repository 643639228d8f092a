// Stand-in for Minecraft's damage source (net.minecraft.world.damagesource.DamageSource): a named kind of damage.
package net.minecraft.world.damagesource;

public class DamageSource {
	private final String type;

	public DamageSource(String type) {
		this.type = type;
	}

	public String type() {
		return type;
	}
}
