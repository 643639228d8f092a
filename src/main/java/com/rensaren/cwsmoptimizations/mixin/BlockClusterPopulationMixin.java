/*
 * Reimplements block cluster population over a box or a sphere. During collection, block and tile
 * data are staged in local copies instead of being written into the entity's synced data one block
 * at a time. Inside cwsm$collect, the get, add and set hooks for blocks and tiles are redirected
 * to those copies. When collection ends, the tiles and then the blocks are committed in one write
 * each. PortalAmbush-protected positions are left out during collection. Once the result is
 * committed, each collected position in the level is set to the default state of Blocks.f_50016_.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.PortalAmbush;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BlockClusterEntity.class, remap = false)
public abstract class BlockClusterPopulationMixin {
    /**
     * Non-null only while cwsm$collect is running; the hooks below use it as their signal to
     * intercept.
     */
    @Unique private Map<BlockPos, BlockState> cwsm$population;
    /**
     * Staged tile list, created on the first tile write during collection; while it stays null,
     * the entity's real tile data is left untouched.
     */
    @Unique private List<CompoundTag> cwsm$tilePopulation;

    @Unique private void cwsm$collect(Runnable operation) {
        // Collection cannot nest, because an inner run would overwrite the outer staged maps.
        if (cwsm$population != null) throw new IllegalStateException("Nested population");
        BlockClusterEntity self = (BlockClusterEntity) (Object) this;
        // Staging starts from the blocks the entity already holds, so existing entries are kept
        // and then added to.
        cwsm$population = new HashMap<>(self.getBlocks());
        try { operation.run(); } finally {
            Map<BlockPos, BlockState> result = cwsm$population;
            List<CompoundTag> tiles = cwsm$tilePopulation;
            // The fields are cleared before committing so that setBlocks and the later getBlocks
            // reach the real methods instead of the hooks. Because this runs in finally, an
            // exception in the operation still ends collection and does not cause a later Nested
            // population error.
            cwsm$population = null;
            cwsm$tilePopulation = null;
            // The tiles are written once through the TILE_DATA accessor. The nested finally
            // commits the blocks even if the tile write throws.
            try { if (tiles != null) self.m_20088_().m_276349_(BlockClusterTileDataAccessor.cwsm$tileData(), tiles, true); }
            finally { self.setBlocks(result); }
        }
    }

    @Inject(method = "getTileData", at = @At("HEAD"), cancellable = true)
    private void cwsm$getTiles(CallbackInfoReturnable<List<CompoundTag>> cir) {
        // Before the first staged tile write, the real list is returned, which is what
        // cwsm$addTile copies from.
        if (cwsm$tilePopulation != null) cir.setReturnValue(cwsm$tilePopulation);
    }

    @Inject(method = "addTileData", at = @At("HEAD"), cancellable = true)
    private void cwsm$addTile(CompoundTag tileData, CallbackInfo ci) {
        if (cwsm$population != null) {
            // The copy is taken while cwsm$tilePopulation is still null, so getTileData returns
            // the entity's real list and not the staging list.
            if (cwsm$tilePopulation == null)
                cwsm$tilePopulation = new ArrayList<>(((BlockClusterEntity) (Object) this).getTileData());
            cwsm$tilePopulation.add(tileData);
            ci.cancel();
        }
    }

    @Inject(method = "setTileData", at = @At("HEAD"), cancellable = true)
    private void cwsm$setTiles(List<CompoundTag> tileData, CallbackInfo ci) {
        if (cwsm$population != null) {
            cwsm$tilePopulation = new ArrayList<>(tileData);
            ci.cancel();
        }
    }

    @Inject(method = "getBlocks", at = @At("HEAD"), cancellable = true)
    private void cwsm$get(CallbackInfoReturnable<Map<BlockPos, BlockState>> cir) {
        // Callers during collection see the staged map, including blocks added earlier in the same
        // run.
        if (cwsm$population != null) cir.setReturnValue(cwsm$population);
    }

    @Inject(method = "addBlock", at = @At("HEAD"), cancellable = true)
    private void cwsm$add(BlockState state, BlockPos pos, CallbackInfo ci) {
        if (cwsm$population != null) {
            BlockClusterEntity self = (BlockClusterEntity) (Object) this;
            // The protection check uses the world position, start position plus the relative key,
            // so the key must be relative to the start position set before collection.
            if (!PortalAmbush.protectedBlock(self.m_9236_(), self.getStartPos().m_121955_(pos))) cwsm$population.put(pos, state);
            ci.cancel();
        }
    }

    @Inject(method = "setBlocks", at = @At("HEAD"), cancellable = true)
    private void cwsm$set(Map<BlockPos, BlockState> blocks, CallbackInfo ci) {
        // This replaces the staged map with a copy, so later additions do not change the caller's
        // map.
        if (cwsm$population != null) {
            cwsm$population = new HashMap<>(blocks);
            ci.cancel();
        }
    }

    /**
     * Both populate entry points are cancelled at HEAD, so the original bodies never run and only
     * the staged versions below do.
     */
    @Inject(method = "populate(Lnet/minecraft/core/BlockPos;Lnet/minecraft/core/BlockPos;Ljava/util/function/Predicate;)V",
            at = @At("HEAD"), cancellable = true)
    private void cwsm$box(BlockPos start, BlockPos end, Predicate<BlockState> test, CallbackInfo ci) {
        cwsm$populate(start, end, test);
        ci.cancel();
    }

    @Inject(method = "populateWithRadius", at = @At("HEAD"), cancellable = true)
    private void cwsm$sphere(BlockPos pos, float radius, Predicate<BlockState> test, CallbackInfo ci) {
        cwsm$populateWithRadius(pos, radius, test);
        ci.cancel();
    }

    private void cwsm$populate(BlockPos start, BlockPos end, Predicate<BlockState> test) {
        BlockClusterEntity self = (BlockClusterEntity) (Object) this;
        float x = Mth.m_14143_(end.m_123341_() - start.m_123341_()), y = Mth.m_14143_(end.m_123342_() - start.m_123342_()),
                z = Mth.m_14143_(end.m_123343_() - start.m_123343_());
        // When the differences come out as 4, 2 and 6 from start (0,0,0), the cluster is placed at
        // (2.5, 0, 3.5) with size 5 by 3 by 7, and the start position is (2, 1, 3). Math.min puts
        // the entity at the lower y when end is below start.
        Vec3 cluster = Vec3.m_82528_(start).m_82520_(x / 2 + 0.5, Math.min(y, 0), z / 2 + 0.5);
        self.m_6034_(cluster.f_82479_, cluster.f_82480_, cluster.f_82481_);
        self.setSize(Math.abs(x) + 1, Math.abs(y) + 1, Math.abs(z) + 1);
        // This must precede collection, because each key at the addBlock call is the position
        // minus this start position. The int casts truncate half-extents toward zero.
        self.setStartPos(start.m_7918_((int) (x / 2), (int) (y / 2), (int) (z / 2)));
        cwsm$collect(() -> { for (BlockPos pos : BlockPos.m_121940_(start, end)) {
            if (PortalAmbush.protectedBlock(self.m_9236_(), pos)) continue;
            BlockState state = self.m_9236_().m_8055_(pos);
            if (!state.m_60795_() && test.test(state)) {
                if (state.m_155947_()) {
                    BlockEntity tile = self.m_9236_().m_7702_(pos);
                    // The tile's serialized NBT is staged before the level call m_46747_ runs on
                    // that position, so the data is captured first.
                    if (tile != null) { self.addTileData(tile.serializeNBT()); self.m_9236_().m_46747_(pos); }
                }
                self.addBlock(state, pos.m_121996_(self.getStartPos()));
            }
        } });
        // Runs after collection, so getBlocks returns the committed map. That map includes blocks
        // the cluster held beforehand as well as new ones.
        for (Map.Entry<BlockPos, BlockState> block : self.getBlocks().entrySet())
            self.m_9236_().m_7731_(self.getStartPos().m_121955_(block.getKey()), Blocks.f_50016_.m_49966_(), 3);
    }

    private void cwsm$populateWithRadius(BlockPos location, float radius, Predicate<BlockState> test) {
        BlockClusterEntity self = (BlockClusterEntity) (Object) this;
        // Every axis gets the same size, twice the m_14167_ value of radius minus one. This runs
        // before the position is set because the y offset below reads the bounding box.
        self.setSize(Mth.m_14167_(radius) * 2 - 1, Mth.m_14167_(radius) * 2 - 1, Mth.m_14167_(radius) * 2 - 1);
        self.setStartPos(location);
        self.m_6034_(location.m_123341_() + 0.5f, location.m_123342_() - self.m_20191_().m_82399_().f_82480_ + 0.5, location.m_123343_() + 0.5f);
        // Each axis runs from the negated m_14143_ value of radius up to, but not including, the
        // m_14167_ value. An offset is kept only when m_14116_ of its squared length is below
        // radius.
        cwsm$collect(() -> { for (int x = -Mth.m_14143_(radius); x < Mth.m_14167_(radius); x++)
            for (int y = -Mth.m_14143_(radius); y < Mth.m_14167_(radius); y++)
                for (int z = -Mth.m_14143_(radius); z < Mth.m_14167_(radius); z++)
                    if (Mth.m_14116_(x * x + y * y + z * z) < radius) {
                        BlockPos blockPos = new BlockPos(x + location.m_123341_(), y + location.m_123342_(), z + location.m_123343_());
                        if (PortalAmbush.protectedBlock(self.m_9236_(), blockPos)) continue;
                        // Keys here are plain offsets from location, which matches the start
                        // position set to location above.
                        BlockPos pos = new BlockPos(x, y, z);
                        BlockState state = self.m_9236_().m_8055_(blockPos);
                        if (!state.m_60795_() && test.test(state)) {
                            if (state.m_155947_()) {
                                BlockEntity tile = self.m_9236_().m_7702_(blockPos);
                                if (tile != null) { self.addTileData(tile.serializeNBT()); self.m_9236_().m_46747_(blockPos); }
                            }
                            self.addBlock(state, pos);
                        }
                    } } );
        // Positions are rebuilt from location, the same origin the keys were taken from.
        for (Map.Entry<BlockPos, BlockState> block : self.getBlocks().entrySet())
            self.m_9236_().m_7731_(location.m_121955_(block.getKey()), Blocks.f_50016_.m_49966_(), 3);
    }
}
