/*
 * Takes over client-side position interpolation for block cluster entities. Calls to lerpTo are
 * handed to BlockClusterInterpolationHandler in place of the entity's default handling, and each
 * tick first lets the handler advance.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.BlockClusterInterpolationHandler;

import net.minecraft.world.entity.Entity;

import nonamecrackers2.witherstormmod.common.entity.BlockClusterEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = Entity.class, remap = false)
public abstract class BlockClusterLerpMixin {
    /**
     * Both method names are listed because remapping is off; the injection is meant to match
     * whichever name the running environment uses.
     */
    @Inject(method = {"lerpTo", "m_6453_"},
            at = @At("HEAD"),
            cancellable = true,
            remap = false)
    private void cwsm$smoothBlockClusterLerp(
            double x, double y, double z, float yaw, float pitch, int steps, boolean teleport, CallbackInfo ci
    ) {
        // Only block clusters whose level passes the m_5776_ check are affected; every other
        // entity falls through to the unchanged lerpTo.
        if ((Object) this instanceof BlockClusterEntity cluster && cluster.m_9236_().m_5776_()) {
            BlockClusterInterpolationHandler.onLerpTo(cluster, x, y, z, steps, teleport);
            // Yaw and pitch are applied directly because cancelling lerpTo would otherwise drop
            // the rotation along with the position.
            cluster.m_146922_(yaw);
            cluster.m_146926_(pitch);
            ci.cancel();
        }
    }

    /**
     * Injected at HEAD without cancelling, so the handler's step always runs before the entity's
     * own tick body.
     */
    @Inject(method = {"tick", "m_8119_"}, at = @At("HEAD"), remap = false)
    private void cwsm$onBlockClusterTick(CallbackInfo ci) {
        if ((Object) this instanceof BlockClusterEntity cluster && cluster.m_9236_().m_5776_())
            BlockClusterInterpolationHandler.tick(cluster);
    }
}
