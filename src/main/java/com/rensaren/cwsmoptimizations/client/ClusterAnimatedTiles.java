/*
 * Caches block entities and their renderers for a block cluster, keyed by relative position, so
 * repeated render calls can reuse a prepared tile instead of rebuilding it from NBT. Tile data
 * lookups go through a ClusterTileDataIndex that synchronize fills. synchronize and expose both
 * drop the cached tiles, while clear also clears the index positions and resets the initialized
 * flag. The static helpers send exact ClientBlockClusterEntity instances to this cache and handle
 * subclasses separately. Cache size is bounded by an entry count and by a total NBT byte budget.
 */
package com.rensaren.cwsmoptimizations.client;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.ChestRenderer;
import net.minecraft.client.renderer.blockentity.ShulkerBoxRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.EnderChestBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.TrappedChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.entity.TrappedChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity;

public final class ClusterAnimatedTiles {
   /**
    * Maximum number of cached entries; once it is reached, new tiles are still built and returned
    * but are not stored.
    */
   public static final int CAPACITY = 128;
   /**
    * Shared byte budget for all stored snapshots together: 262144 bytes.
    */
   public static final long NBT_BUDGET = 256L * 1024L;
   private final ClusterTileDataIndex index = new ClusterTileDataIndex();
   private final Map<BlockPos, ClusterAnimatedTiles.Entry> tiles = new HashMap<>();
   private boolean initialized;
   /**
    * Running sum of the bytes of every entry in tiles, so it must change whenever an entry is
    * added or removed.
    */
   private long snapshotBytes;

   public boolean initialized() {
      return this.initialized;
   }

   /**
    * Cached tiles are dropped because they were validated against the previous index contents.
    */
   public void synchronize(List<CompoundTag> source) {
      this.index.update(source);
      this.clearTiles();
      this.initialized = true;
   }

   public void expose() {
      this.index.expose();
      this.clearTiles();
   }

   public void clearTiles() {
      this.tiles.clear();
      this.snapshotBytes = 0L;
   }

   public void clear() {
      this.clearTiles();
      this.index.clearPositions();
      this.initialized = false;
   }

   public boolean indexed() {
      return this.index.indexed();
   }

   public CompoundTag lookup(BlockPos relative, BlockPos start) {
      return this.index.lookup(relative, start);
   }

   public static CompoundTag lookup(ClientBlockClusterEntity entity, BlockPos relative) {
      // Only the exact base class uses this cache; any subclass reads tile data from the entity
      // itself.
      return entity.getClass() != ClientBlockClusterEntity.class
         ? entity.getTileDataFromOffsetPos(relative)
         : ((ClusterTileProvider)entity).cwsm$animatedTiles().lookup(relative, entity.getStartPos());
   }

   public static ClusterAnimatedTiles.Prepared prepare(
      ClientBlockClusterEntity entity, BlockPos relative, CompoundTag data, BlockPos pos, BlockState state, Minecraft mc, Level world
   ) {
      ClusterAnimatedTiles cache = ((ClusterTileProvider)entity).cwsm$animatedTiles();
      // expose also clears the tile map, so on a subclass every call begins with no cached
      // entries.
      if (entity.getClass() != ClientBlockClusterEntity.class) {
         cache.expose();
      }

      return cache.prepare(relative, data, pos, state, mc, world);
   }

   public ClusterAnimatedTiles.Prepared prepare(BlockPos relative, CompoundTag data, BlockPos pos, BlockState state, Minecraft mc, Level world) {
      BlockEntityType<?> type = ClusterTileTypes.resolve(data.m_128461_("id"));
      long generation = ClusterTileTypes.generation();
      ClusterAnimatedTiles.Entry entry = this.tiles.get(relative);
      // Reuse needs every stored key to match: type, state, level, position, type generation and
      // the stored snapshot compared against the incoming data. A change in ClusterTileTypes
      // generation therefore invalidates all entries.
      if (this.index.indexed()
         && entry != null
         && entry.type == type
         && entry.state == state
         && entry.level == world
         && entry.pos.equals(pos)
         && entry.generation == generation
         && entry.snapshot.equals(data)
         && !entry.prepared.tile.m_58901_()
         && entry.prepared.tile.m_58904_() == world
         && entry.prepared.tile.m_58899_().equals(pos)
         && entry.prepared.tile.m_58900_() == state) {
         BlockEntityRenderer<BlockEntity> current = mc.m_167982_().m_112265_(entry.prepared.tile);
         // The renderer must be the very instance cached earlier, not just an equal one.
         if (current == entry.prepared.renderer && safe(entry.prepared.tile, current, state)) {
            entry.prepared.tile.m_142339_(world);
            return entry.prepared;
         }
      }

      // The stale entry is removed before rebuilding so that snapshotBytes stays equal to the sum
      // of the remaining entries.
      ClusterAnimatedTiles.Entry removed = this.tiles.remove(relative);
      if (removed != null) {
         this.snapshotBytes -= removed.bytes;
      }

      BlockEntity tile = type.m_155264_(pos, state);
      BlockEntityRenderer<BlockEntity> renderer = mc.m_167982_().m_112265_(tile);
      tile.m_142339_(world);
      tile.m_142466_(data);
      ClusterAnimatedTiles.Prepared result = new ClusterAnimatedTiles.Prepared(tile, renderer);
      // A tile that fails these checks is still returned, just not remembered.
      if (this.index.indexed() && safe(tile, renderer, state) && this.tiles.size() < CAPACITY) {
         long bytes = data.m_263179_();
         // Testing against the remaining budget avoids overflow in the addition. For example, with
         // 200000 bytes already used, a 70000-byte tag exceeds the remaining 62144 and is not
         // cached. Negative sizes are rejected.
         if (bytes >= 0L && bytes <= NBT_BUDGET - this.snapshotBytes) {
            this.tiles.put(relative.m_7949_(), new ClusterAnimatedTiles.Entry(type, pos.m_7949_(), state, world, data.m_6426_(), generation, bytes, result));
            this.snapshotBytes += bytes;
         }
      }

      return result;
   }

   // Only vanilla chests and shulker boxes drawn by their vanilla renderers may be cached.
   private static boolean safe(BlockEntity tile, BlockEntityRenderer<?> renderer, BlockState state) {
      if (renderer == null) {
         return false;
      } else {
         Class<?> block = state.m_60734_().getClass();
         if (block != ChestBlock.class && block != TrappedChestBlock.class && block != EnderChestBlock.class && block != ShulkerBoxBlock.class) {
            return false;
         } else {
            Class<?> tileType = tile.getClass();
            if (tileType == ChestBlockEntity.class || tileType == TrappedChestBlockEntity.class || tileType == EnderChestBlockEntity.class) {
               return renderer.getClass() == ChestRenderer.class;
            } else {
               return tileType == ShulkerBoxBlockEntity.class && renderer.getClass() == ShulkerBoxRenderer.class;
            }
         }
      }
   }

   /**
    * Holds the keys rechecked on reuse plus the byte count charged against the budget.
    */
   private record Entry(
      BlockEntityType<?> type, BlockPos pos, BlockState state, Level level, CompoundTag snapshot, long generation, long bytes, ClusterAnimatedTiles.Prepared prepared
   ) {
   }

   /**
    * A cached Prepared may be handed back on later calls, so callers share the same tile instance.
    */
   public record Prepared(BlockEntity tile, BlockEntityRenderer<BlockEntity> renderer) {
   }
}
