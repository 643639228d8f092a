/*
 * Keeps two int-keyed side indexes on an entity lookup, one of WitherStormEntity instances and one
 * of entities that implement ChunkLoader, and updates them after each add and remove, so callers
 * can walk just those entities instead of every entity. After add, an entity is indexed only if
 * m_156812_ on the lookup returns that same entity for its id; otherwise any old entry for the id
 * is cleared. After remove, the id is dropped from both indexes. Both accessors return a snapshot
 * that is filtered lazily, so changes to the index during a walk do not affect it.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.ChunkLoaderIndexAccess;
import com.rensaren.cwsmoptimizations.StormIndexAccess;

import it.unimi.dsi.fastutil.ints.Int2ObjectLinkedOpenHashMap;

import java.util.Iterator;
import java.util.NoSuchElementException;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityLookup;

import nonamecrackers2.witherstormmod.common.entity.ChunkLoader;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityLookup.class)
public abstract class EntityLookupStormIndexMixin implements StormIndexAccess, ChunkLoaderIndexAccess {
    /**
     * Linked maps keep the order in which ids were first put, so a walk follows that order.
     */
    @Unique private final Int2ObjectLinkedOpenHashMap<Entity> cwsm$storms = new Int2ObjectLinkedOpenHashMap<>();
    @Unique private final Int2ObjectLinkedOpenHashMap<Entity> cwsm$loaders = new Int2ObjectLinkedOpenHashMap<>();

    @Inject(method = "add", at = @At("RETURN"))
    private void cwsm$added(final EntityAccess entity, final CallbackInfo ci) {
        // If the lookup does not return this very entity for its id after add, both indexes are
        // left as they were.
        if (((EntityLookup<?>) (Object) this).m_156812_(entity.m_19879_()) != entity) return;
        if (entity instanceof WitherStormEntity storm) this.cwsm$storms.put(entity.m_19879_(), storm);
        else this.cwsm$storms.remove(entity.m_19879_());
        // ChunkLoader is tested apart from Entity because the index stores Entity values; the
        // pattern variable supplies the cast.
        if (entity instanceof Entity real && entity instanceof ChunkLoader) this.cwsm$loaders.put(entity.m_19879_(), real);
        else this.cwsm$loaders.remove(entity.m_19879_());
    }

    @Inject(method = "remove", at = @At("RETURN"))
    private void cwsm$removed(final EntityAccess entity, final CallbackInfo ci) {
        this.cwsm$storms.remove(entity.m_19879_());
        this.cwsm$loaders.remove(entity.m_19879_());
    }

    @Override
    public Iterable<? extends Entity> cwsm$storms() {
        return this.cwsm$snapshot(this.cwsm$storms);
    }

    @Override
    public Iterable<? extends Entity> cwsm$chunkLoaders() {
        return this.cwsm$snapshot(this.cwsm$loaders);
    }

    // Iterates a copy of the index, skipping entities that are no longer the ones registered under their id.
    @Unique
    private Iterable<? extends Entity> cwsm$snapshot(final Int2ObjectLinkedOpenHashMap<Entity> index) {
        // The values are copied into an array first, so later put or remove calls on the index
        // cannot disturb a walk that is in progress.
        final Entity[] candidates = index.values().toArray(Entity[]::new);
        final EntityLookup<?> lookup = (EntityLookup<?>) (Object) this;
        // Each iterator() call makes a fresh cursor over the same array, so the Iterable can be
        // walked more than once; entries are checked against the lookup at walk time, not at
        // snapshot time.
        return () -> new Iterator<>() {
            private int cursor;

            private void advance() {
                // Skips every candidate that the lookup no longer returns for its id, such as one
                // removed after the snapshot was taken, and stops at the end of the array.
                while (this.cursor < candidates.length
                        && lookup.m_156812_(candidates[this.cursor].m_19879_()) != candidates[this.cursor]) this.cursor++;
            }

            public boolean hasNext() {
                this.advance();
                return this.cursor < candidates.length;
            }

            public Entity next() {
                this.advance();
                // advance has left the cursor at the array length, so no valid entity remains.
                if (this.cursor == candidates.length) throw new NoSuchElementException();
                return candidates[this.cursor++];
            }
        };
    }
}
