/*
 * Exposes the block cluster's static synced-data keys for its tile list and block map, so code
 * outside the entity can read or write that data directly.
 */
package com.rensaren.cwsmoptimizations.mixin;

import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.level.block.state.BlockState;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = BlockClusterEntity.class, remap = false)
public interface BlockClusterTileDataAccessor {
    /**
     * Mixin supplies these static bodies, so the AssertionError is never thrown once the accessor
     * is applied.
     */
    @Accessor("TILE_DATA")
    static EntityDataAccessor<List<CompoundTag>> cwsm$tileData() { throw new AssertionError(); }
    @Accessor("BLOCKS")
    static EntityDataAccessor<Map<BlockPos, BlockState>> cwsm$blocks() { throw new AssertionError(); }
}
