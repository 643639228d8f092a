/*
 * Replaces UltimateTargetManager.isPosInChunkRadius with a ChunkSquare test against the center and
 * chunkBoundaryRadius. When chunkBoundaryRadius is Integer.MAX_VALUE or Integer.MIN_VALUE, the
 * original method runs instead.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.ChunkSquare;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;

import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.ultimatetarget.UltimateTargetManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = UltimateTargetManager.class, remap = false)
public abstract class UltimateTargetRadiusMixin {

    @Shadow protected ChunkPos center;
    @Shadow @Final protected int chunkBoundaryRadius;

    @Inject(method = "isPosInChunkRadius", at = @At("HEAD"), cancellable = true)
    private void cwsm$bounds(BlockPos pos, CallbackInfoReturnable<Boolean> ci) {
        if (this.chunkBoundaryRadius == Integer.MAX_VALUE || this.chunkBoundaryRadius == Integer.MIN_VALUE) return;
        // A null pos or center yields false. The two block-position values are shifted right by 4
        // before the test. Arithmetic shift rounds toward negative infinity, so 37 >> 4 = 2 and -1
        // >> 4 = -1.
        ci.setReturnValue(pos != null && this.center != null
                && ChunkSquare.contains(this.center.f_45578_, this.center.f_45579_,
                        pos.m_123341_() >> 4, pos.m_123343_() >> 4, this.chunkBoundaryRadius));
    }
}
