// Stand-in for the host mod's attribute registry (nonamecrackers2.witherstormmod.common.init.WitherStormModAttributes): one shared instance per attribute, made on first use.
package nonamecrackers2.witherstormmod.common.init;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.world.entity.ai.attributes.Attribute;

public class WitherStormModAttributes {
	// How far the hunched storm of the early phases looks for targets.
	public static final Supplier<Attribute> HUNCHBACK_FOLLOW_RANGE = Suppliers.memoize(() -> new Attribute(100.0D));
}
