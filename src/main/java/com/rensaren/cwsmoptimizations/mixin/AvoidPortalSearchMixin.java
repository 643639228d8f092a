/*
 * Replaces the Wither Storm avoid goal's nearest-block lookup with `PortalSearch.find` for one
 * target block. The original search still runs when any guard fails.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.PortalSearch;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.goal.AvoidWitherStormGoal;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AvoidWitherStormGoal.class, remap = false)
public abstract class AvoidPortalSearchMixin {
    @Inject(
            method = "getNearestLoadedBlockPos",
            at = @At("HEAD"),
            cancellable = true
    )
    private void cwsm$portal(
            Vec3 position,
            int range,
            Block target,
            CallbackInfoReturnable<BlockPos> callback
    ) {
        PathfinderMob mob = ((AvoidGoalAccessor) this).cwsm$mob();
        // The replacement handles only the one target block and ranges 0 to 64, skips when the
        // mob's level reports that flag, and requires position plus range to stay strictly inside
        // 30,000,000 on X and Z.
        if (target != Blocks.f_50142_ || range < 0 || range > 64 ||
                mob.m_9236_().m_46659_() || !(Math.abs(position.f_82479_) + range < 30_000_000D) ||
                !(Math.abs(position.f_82481_) + range < 30_000_000D)) {
            return;
        }
        callback.setReturnValue(PortalSearch.find(mob.m_9236_(), position, range));
    }
}
