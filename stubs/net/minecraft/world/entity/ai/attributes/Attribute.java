// Stand-in for Minecraft's attribute (net.minecraft.world.entity.ai.attributes.Attribute): a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
	private final double defaultValue;

	public Attribute(double defaultValue) {
		this.defaultValue = defaultValue;
	}

	public double defaultValue() {
		return defaultValue;
	}
}
