// Stand-in for Minecraft's entity type (net.minecraft.world.entity.EntityType): a factory with a size; as a type test it accepts its own entities.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Parrot;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
	// two hostile mobs, as the mod's hallucinations name them
	public static final EntityType<PathfinderMob> f_20558_ = new EntityType<>(PathfinderMob::new, 0.6F, 1.7F);
	public static final EntityType<PathfinderMob> f_20501_ = new EntityType<>(PathfinderMob::new, 0.6F, 1.95F);
	// the parrot
	public static final EntityType<Parrot> PARROT = new EntityType<>(Parrot::new, 0.5F, 0.9F);
	public static final EntityType<EnderMan> f_20566_ = new EntityType<>(EnderMan::new, 0.6F, 2.9F);

	private final EntityFactory<T> factory;
	final float width;
	final float height;

	public EntityType(EntityFactory<T> factory, float width, float height) {
		this.factory = factory;
		this.width = width;
		this.height = height;
	}

	// create: a new entity of this type in the level, or null when the type cannot be made
	public T m_20615_(Level level) {
		return factory == null ? null : factory.create(this, level);
	}

	// tryCast
	@Override
	@SuppressWarnings("unchecked")
	public T m_141992_(Entity entity) {
		return entity.m_6095_() == this ? (T) entity : null;
	}

	// getBaseClass
	@Override
	public Class<? extends Entity> m_142225_() {
		return Entity.class;
	}

	public interface EntityFactory<T extends Entity> {
		T create(EntityType<T> type, Level level);
	}
}
