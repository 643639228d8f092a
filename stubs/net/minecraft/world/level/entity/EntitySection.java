// Stand-in for Minecraft's entity section (net.minecraft.world.level.entity.EntitySection): one holds a whole level's entities; the mod's section mixins are woven in as at run time.
package net.minecraft.world.level.entity;

import java.lang.reflect.Method;

import com.rensaren.cwsmoptimizations.mixin.EntitySectionRestrictionsMixin;
import com.rensaren.cwsmoptimizations.mixin.TargetSectionIndexMixin;
import com.rensaren.cwsmoptimizations.mixin.TargetSectionStorageAccessor;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.util.ClassInstanceMultiMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class EntitySection<T extends EntityAccess> extends TargetSectionIndexMixin implements TargetSectionStorageAccessor {
	private final ClassInstanceMultiMap<T> storage;
	private final EntitySectionRestrictionsMixin restrictions = new EntitySectionRestrictionsMixin() {};

	/**
	 * Minecraft's constructor also takes the section's visibility, which this stub does not keep.
	 */
	public EntitySection(Class<T> type) {
		storage = new ClassInstanceMultiMap<>(type);
	}

	@Override
	@SuppressWarnings("unchecked")
	public ClassInstanceMultiMap<EntityAccess> cwsm$targetStorage() {
		return (ClassInstanceMultiMap<EntityAccess>) storage;
	}

	public void add(T entity) {
		storage.add(entity);
		woven(restrictions, EntitySectionRestrictionsMixin.class, "cwsm$add", entity, new CallbackInfo("add", false));
		woven(this, TargetSectionIndexMixin.class, "cwsm$addTarget", entity, new CallbackInfo("add", false));
	}

	public boolean remove(T entity) {
		boolean removed = storage.remove(entity);
		woven(restrictions, EntitySectionRestrictionsMixin.class, "cwsm$remove", entity, new CallbackInfoReturnable<>("remove", false, removed));
		woven(this, TargetSectionIndexMixin.class, "cwsm$removeTarget", entity, new CallbackInfoReturnable<>("remove", false, removed));
		return removed;
	}

	// getEntities(test, box, consumer): the mixins' HEAD handlers may answer first
	public <U extends T> AbortableIterationConsumer.Continuation getEntities(EntityTypeTest<T, U> test, AABB box, AbortableIterationConsumer<? super U> consumer) {
		CallbackInfoReturnable<AbortableIterationConsumer.Continuation> info = new CallbackInfoReturnable<>("getEntities", true);
		woven(restrictions, EntitySectionRestrictionsMixin.class, "cwsm$query", test, box, consumer, info);
		if (!info.isCancelled()) woven(this, TargetSectionIndexMixin.class, "cwsm$targetMembership", test, box, consumer, info);
		if (info.isCancelled()) return info.getReturnValue();
		for (T entity : storage.m_13533_(test.m_142225_())) {
			U cast = test.m_141992_(entity);
			// Reads the box through Entity, so members must be entities here, while Minecraft
			// reads it from EntityAccess.
			if (cast != null && ((Entity) entity).m_20191_().m_82381_(box) && consumer.m_260972_(cast).m_261146_()) return AbortableIterationConsumer.Continuation.ABORT;
		}
		return AbortableIterationConsumer.Continuation.CONTINUE;
	}

	private static void woven(Object mixin, Class<?> type, String handler, Object... args) {
		try {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(handler)) {
					method.setAccessible(true);
					method.invoke(mixin, args);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
