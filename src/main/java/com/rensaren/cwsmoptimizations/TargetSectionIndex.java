package com.rensaren.cwsmoptimizations;

import java.lang.reflect.Method;
import java.util.IdentityHashMap;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/** Counts living entities by reference identity for a section query. */
public final class TargetSectionIndex {
	/** Whether the class inherits is, getBoundingBox, isSpectator and equals from Entity unchanged. */
	private static final ClassValue<Boolean> STANDARD_IDENTITY = new ClassValue<>() {
		@Override
		protected Boolean computeValue(Class<?> type) {
			// Any lookup failure counts as non-standard, so such classes fall back.
			try {
				// Each method is looked up by its readable name first, then by the second name.
				var identity = mapped(type, "is", "m_7306_", Entity.class);
				return identity.getDeclaringClass() == Entity.class
						&& mapped(type, "getBoundingBox", "m_20191_")
								.getDeclaringClass() == Entity.class
						&& mapped(type, "isSpectator", "m_5833_")
								.getDeclaringClass() == Entity.class
						&& type.getMethod("equals", Object.class)
								.getDeclaringClass() == Entity.class;
			} catch (ReflectiveOperationException | SecurityException unknown) {
				return false;
			}
		}
	};

	/**
	 * getMethod sees public methods only, inherited ones included. A missing readable name retries
	 * with srg.
	 */
	private static Method mapped(Class<?> type, String named, String srg, Class<?>... parameters)
			throws NoSuchMethodException {
		try {
			return type.getMethod(named, parameters);
		} catch (NoSuchMethodException namedMissing) {
			return type.getMethod(srg, parameters);
		}
	}

	/**
	 * Null until the first counted entity, and null again after fallback.
	 */
	private IdentityHashMap<LivingEntity, Integer> members;
	/**
	 * Once set, never cleared: add and rebuild then do nothing and query throws.
	 */
	private boolean fallback;

	/**
	 * Counts a living entity. A class that overrides any identity method
	 * switches the index to the fallback and drops the counts.
	 */
	public void add(Entity entity) {
		// Non-living entities are ignored.
		if (fallback || !(entity instanceof LivingEntity living))
			return;
		// One entity of a non-standard class disables identity counting for the whole index.
		if (!STANDARD_IDENTITY.get(entity.getClass())) {
			fallback = true;
			members = null;
			return;
		}
		if (members == null)
			members = new IdentityHashMap<>();
		// The same entity added twice counts 2, and query then passes it twice.
		members.merge(living, 1, Integer::sum);
	}

	/** Recounts membership from the remaining entities. */
	public void rebuild(Iterable<?> remaining) {
		if (fallback)
			return;
		// Counts are cleared and recomputed from remaining. A fallback hit during the loop stops
		// counting.
		if (members != null)
			members.clear();
		for (var entity : remaining) {
			if (entity instanceof Entity real)
				add(real);
		}
	}

	public boolean canUseIdentity() {
		return !fallback;
	}

	/**
	 * Passes the candidate to the consumer once per counted membership if its
	 * bounding box intersects the box.
	 */
	public AbortableIterationConsumer.Continuation query(LivingEntity candidate, AABB box,
			AbortableIterationConsumer<Entity> consumer) {
		if (fallback)
			throw new IllegalStateException("Custom entity identity requires the native section query");
		var count = members == null ? null : members.get(candidate);
		// A candidate that is not counted, or whose box misses, produces nothing.
		if (count != null && candidate.m_20191_().m_82381_(box)) {
			for (int i = 0; i < count; i++) {
				// A true m_261146_ on the consumer's answer ends the loop and returns ABORT.
				if (consumer.m_260972_(candidate).m_261146_())
					return AbortableIterationConsumer.Continuation.ABORT;
			}
		}
		return AbortableIterationConsumer.Continuation.CONTINUE;
	}
}
