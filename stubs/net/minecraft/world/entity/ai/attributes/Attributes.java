// Stand-in for Minecraft's attribute list (net.minecraft.world.entity.ai.attributes.Attributes).
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
	// MAX_HEALTH
	public static final Attribute f_22276_ = new Attribute(20.0);
	// FOLLOW_RANGE
	public static final Attribute f_22277_ = new Attribute(32.0);

	private Attributes() {
	}
}
