// Stand-in for the host mod's entity type registry (nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes): one shared type per entity, made on first use.
package nonamecrackers2.witherstormmod.common.init;

import java.util.function.Supplier;

import com.google.common.base.Suppliers;

import net.minecraft.world.entity.EntityType;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public class WitherStormModEntityTypes {
	public static final Supplier<EntityType<WitherStormEntity>> WITHER_STORM = Suppliers.memoize(() -> new EntityType<>(WitherStormEntity::new, 12.0F, 12.0F));
}
