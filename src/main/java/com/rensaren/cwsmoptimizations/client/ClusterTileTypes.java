/*
 * Caches BlockEntityType lookups by id in a bounded, insertion-ordered map, but only once the
 * Forge registry is locked. Before that, every call clears the cache and reads the registry
 * directly. Each clear increments a volatile generation, so callers can spot invalidation.
 */
package com.rensaren.cwsmoptimizations.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

public final class ClusterTileTypes {

    public static final int CAPACITY = 256;

    private static final Map<String, BlockEntityType<?>> TYPES = new LinkedHashMap<>();

    private static volatile long generation;

    public static long generation() {
        return generation;
    }

    public static synchronized BlockEntityType<?> resolve(String id) {
        IForgeRegistry<BlockEntityType<?>> registry = ForgeRegistries.BLOCK_ENTITY_TYPES;
        if (!(registry instanceof ForgeRegistry<?> forge) || !forge.isLocked()) {

            // While the registry is unlocked nothing is cached, and every such call also bumps
            // generation.
            clear();
            return registry.getValue(new ResourceLocation(id));
        }
        BlockEntityType<?> type = TYPES.get(id);
        if (type != null) {
            return type;
        }
        type = registry.getValue(new ResourceLocation(id));
        // Unknown ids are never cached, so each miss queries the registry again.
        if (type != null) {
            // At CAPACITY the earliest inserted id is evicted. Hits don't reorder the
            // LinkedHashMap, so eviction is first-in-first-out rather than least-recently-used.
            if (TYPES.size() >= CAPACITY) {
                TYPES.remove(TYPES.keySet().iterator().next());
            }
            TYPES.put(id, type);
        }
        return type;
    }

    public static synchronized void clear() {
        TYPES.clear();
        generation++;
    }

    private ClusterTileTypes() {}
}
