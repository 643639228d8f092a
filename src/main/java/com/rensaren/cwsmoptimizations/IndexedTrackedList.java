/*
 * Keeps entities in an ArrayList alongside a per-entity occurrence count, so contains is a hash
 * lookup rather than a scan, and caches an immutable copy for snapshot. add, remove, set and clear
 * each keep the counts equal to the occurrences in values and drop the cached copy.
 */
package com.rensaren.cwsmoptimizations;

import com.google.common.collect.ImmutableList;

import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

import net.minecraft.world.entity.Entity;

public final class IndexedTrackedList extends AbstractList<Entity> implements RandomAccess {
    private final ArrayList<Entity> values = new ArrayList<>();
    // Occurrence count per entity, for constant-time contains
    private final Object2IntOpenHashMap<Entity> counts = new Object2IntOpenHashMap<>();
    private List<Entity> snapshot = ImmutableList.of();

    @Override
    public Entity get(int index) {
        return values.get(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    @Override
    public boolean contains(Object entity) {
        return counts.containsKey(entity);
    }

    @Override
    public void add(int index, Entity entity) {
        values.add(index, entity);
        counts.addTo(entity, 1);
        changed();
    }

    @Override
    public Entity remove(int index) {
        Entity removed = values.remove(index);
        int count = counts.getInt(removed);
        // Deleting the key at count 1 leaves only present entities in the map, which contains
        // depends on.
        if (count == 1) counts.removeInt(removed);
        else counts.put(removed, count - 1);
        changed();
        return removed;
    }

    @Override
    public Entity set(int index, Entity entity) {
        Entity old = values.set(index, entity);
        int count = counts.getInt(old);
        if (count == 1) counts.removeInt(old);
        else counts.put(old, count - 1);
        counts.addTo(entity, 1);
        // set only drops the cached copy and leaves modCount unchanged.
        snapshot = null;
        return old;
    }

    @Override
    public void clear() {
        // Clearing an empty list returns early, keeping both modCount and the cached copy.
        if (values.isEmpty()) return;
        values.clear();
        counts.clear();
        changed();
    }

    private void changed() {
        ++modCount;
        snapshot = null;
    }

    public List<Entity> snapshot() {
        // The copy is rebuilt on the first call after a change and reused until the next one;
        // Guava's copyOf rejects null elements.
        if (snapshot == null) snapshot = ImmutableList.copyOf(values);
        return snapshot;
    }
}
