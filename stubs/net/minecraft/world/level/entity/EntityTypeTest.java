// Stand-in for Minecraft's entity type test (net.minecraft.world.level.entity.EntityTypeTest): casts to the wanted type or gives null.
package net.minecraft.world.level.entity;

public interface EntityTypeTest<B, T extends B> {
	static <B, T extends B> EntityTypeTest<B, T> forClass(Class<T> type) {
		return new EntityTypeTest<>() {
			@Override
			public T m_141992_(B entity) {
				return type.isInstance(entity) ? type.cast(entity) : null;
			}

			@Override
			public Class<? extends B> m_142225_() {
				return type;
			}
		};
	}

	// tryCast
	T m_141992_(B entity);

	// getBaseClass
	Class<? extends B> m_142225_();
}
