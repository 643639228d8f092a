/*
 * While PortalAmbush returns a pursuit position for a storm, that position becomes the storm's
 * ultimate target on the server. During the same pursuit, a squared-distance constant in doFlying
 * drops from 6000 to 400. When pursuit returns null, both hooks keep the original behaviour.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.feature.PortalAmbush;

import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class PortalPursuitMixin
{
    @ModifyConstant(method = "doFlying", constant = @Constant(doubleValue = 6000.0D))
    private double cwsm$portalApproach(double distanceSquared)
    {
        // Squared distances: 400 is 20 blocks and 6000 is about 77.5 blocks.
        return PortalAmbush.pursuit((WitherStormEntity) (Object) this) != null ? 400.0D : distanceSquared;
    }

    @Inject(method = "getUltimateTargetPos", at = @At("HEAD"), cancellable = true)
    private void cwsm$followPortal(CallbackInfoReturnable<Vec3> cir)
    {
        WitherStormEntity storm = (WitherStormEntity) (Object) this;
        // On the client level the original target computation runs and no pursuit lookup is made.
        if (storm.m_9236_().f_46443_)
            return;
        Vec3 pos = PortalAmbush.pursuit(storm);
        if (pos != null)
            cir.setReturnValue(pos);
    }
}
