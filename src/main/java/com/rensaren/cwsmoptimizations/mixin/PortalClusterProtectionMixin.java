/*
 * Keeps blocks that PortalAmbush marks as protected out of a BlockClusterEntity. setBlocks
 * receives its map with those positions removed, and addBlock is cancelled for a protected
 * position. Cluster positions are relative, so each one is added to the cluster's start position
 * before the world-level check.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.PortalAmbush;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = BlockClusterEntity.class, remap = false, priority = 1200)
public abstract class PortalClusterProtectionMixin
{
    @ModifyVariable(method = "setBlocks", at = @At("HEAD"), argsOnly = true)
    private Map<BlockPos, BlockState> cwsm$preservePublishedPortal(Map<BlockPos, BlockState> blocks)
    {
        BlockClusterEntity cluster = (BlockClusterEntity) (Object) this;
        // With no protection in this level, the map is returned untouched and no per-block checks
        // run.
        if (!PortalAmbush.hasProtection(cluster.m_9236_()))
            return blocks;
        // Copy-on-write: the map is copied only when the first protected block is found. If
        // nothing matches, the caller's own instance passes through. Removing from the copy while
        // iterating the original's keys avoids modifying the set being iterated.
        Map<BlockPos, BlockState> filtered = null;
        for (BlockPos pos : blocks.keySet())
        {
            // A start of (100,64,100) plus a relative (2,0,-1) is checked as world position
            // (102,64,99).
            if (PortalAmbush.protectedBlock(cluster.m_9236_(), cluster.getStartPos().m_121955_(pos)))
            {
                if (filtered == null)
                    filtered = new HashMap<>(blocks);
                filtered.remove(pos);
            }
        }
        return filtered == null ? blocks : filtered;
    }

    @Inject(method = "addBlock", at = @At("HEAD"), cancellable = true)
    private void cwsm$preserveAttackPortal(BlockState state, BlockPos relative, CallbackInfo ci)
    {
        BlockClusterEntity cluster = (BlockClusterEntity) (Object) this;
        // Cancelling at HEAD drops the block before the original method can add it.
        if (PortalAmbush.protectedBlock(cluster.m_9236_(), cluster.getStartPos().m_121955_(relative)))
            ci.cancel();
    }
}
