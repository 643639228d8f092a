/*
 * Corrects the distance at which each storm head's tractor beam is cut off by blocks. The tick
 * redirects swap the original eye-based ray for one built from StormBeamGeometry's unclipped beam,
 * and measure the hit distance from that same origin. cwsm$hasRay records whether a ray has been
 * cast since the beam last went inactive or distant. getTractorBeamCutoff uses it to cast a fresh
 * ray on demand when the beam reopens before tick has run one. While the beam is off, the cutoff
 * is forced to -1.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.StormBeamGeometry;

import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WitherStormHead.class, remap = false)
public abstract class BeamCutoffMixin {
    @Shadow @Final protected WitherStormEntity storm;
    @Shadow @Final protected int headIndex;
    @Shadow protected Vec3 headPos;
    @Shadow protected double tractorBeamCutoffDistance;
    /**
     * True once a ray has been cast for the current active stretch of the beam; cleared whenever
     * tick skips the ray or the beam is inactive.
     */
    @Unique private boolean cwsm$hasRay;
    /**
     * Start point of the last corrected ray; it stays null until the first redirected clip runs.
     */
    @Unique private Vec3 cwsm$rayOrigin;

    @Shadow public abstract float getHeadXRot();
    @Shadow public abstract float getHeadYRot();

    /**
     * Returning true sends tick down the branch it takes for a distant storm, so an inactive beam
     * is skipped as well as a distant one. Clearing cwsm$hasRay on a skip makes the next
     * getTractorBeamCutoff cast a new ray.
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE",
            target = "Lnonamecrackers2/witherstormmod/common/entity/WitherStormEntity;isOnDistantRenderer()Z"))
    private boolean cwsm$skipDormantRay(WitherStormEntity other) {
        boolean inactive = !other.tractorBeamActive(headIndex);
        boolean distant = other.isOnDistantRenderer();
        boolean skip = inactive || distant;
        if (skip) cwsm$hasRay = false;
        // Only inactivity resets the cutoff; a distant but active beam keeps its last value.
        if (inactive) tractorBeamCutoffDistance = -1;
        return skip;
    }

    @Unique
    private ClipContext cwsm$correctContext(ClipContext original) {
        StormBeamGeometry.Beam beam = StormBeamGeometry.getUnclipped(storm, headIndex, 1);
        // With no beam geometry, the caller's context is used unchanged. Otherwise the ray runs
        // from the beam origin along 270 times the beam direction, against colliders only and
        // ignoring fluids.
        return beam == null ? original : new ClipContext(beam.origin(), beam.origin().m_82549_(beam.direction().m_82490_(270)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null);
    }

    @Redirect(method = "tick", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;clip(Lnet/minecraft/world/level/ClipContext;)Lnet/minecraft/world/phys/BlockHitResult;",
            remap = true))
    private BlockHitResult cwsm$clip(Level level, ClipContext ray) {
        ClipContext context = cwsm$correctContext(ray);
        // Stored so that the distanceTo redirect below measures from this origin rather than from
        // the eye position tick computed.
        cwsm$rayOrigin = context.m_45702_();
        BlockHitResult hit = level.m_45547_(context);
        cwsm$hasRay = true;
        return hit;
    }

    /**
     * Before any corrected clip has run, the eye position tick passed in is used as the start
     * point.
     */
    @Redirect(method = "tick", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/phys/Vec3;distanceTo(Lnet/minecraft/world/phys/Vec3;)D", remap = true))
    private double cwsm$distance(Vec3 oldEye, Vec3 hit) {
        return (cwsm$rayOrigin == null ? oldEye : cwsm$rayOrigin).m_82554_(hit);
    }

    /**
     * Inactive beams return -1 at once and cancel the original method. In the other branch the
     * callback is left uncancelled, so the original method still runs after the field has been
     * refreshed.
     */
    @Inject(method = "getTractorBeamCutoff", at = @At("HEAD"), cancellable = true)
    private void cwsm$refreshReopenedRay(CallbackInfoReturnable<Double> callback) {
        if (!storm.tractorBeamActive(headIndex)) {
            cwsm$hasRay = false;
            tractorBeamCutoffDistance = -1;
            callback.setReturnValue(-1D);
        } else if (!cwsm$hasRay && !storm.isOnDistantRenderer()) {
            Vec3 end = headPos.m_82549_(storm.getViewVector(getHeadXRot(), getHeadYRot(), 250));
            ClipContext context = cwsm$correctContext(new ClipContext(headPos, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
            BlockHitResult hit = storm.m_9236_().m_45547_(context);
            tractorBeamCutoffDistance = hit.m_6662_() == HitResult.Type.BLOCK ? context.m_45702_().m_82554_(hit.m_82450_()) : -1;
            cwsm$hasRay = true;
        }
    }
}
