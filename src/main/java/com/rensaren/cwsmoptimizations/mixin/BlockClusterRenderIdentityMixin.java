/*
 * Replaces the cluster's render key string with a compact token from ClusterRenderIdentity, and
 * keeps the last identity so repeated calls with the same string skip the lookup.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.ClusterRenderIdentity;

import nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ClientBlockClusterEntity.class, remap = false)
public abstract class BlockClusterRenderIdentityMixin {
    /**
     * Cached identity for the most recent source string; null when the key was last null.
     */
    @Unique private ClusterRenderIdentity cwsm$renderIdentity;

    @Inject(method = "getToRenderUniqueId", at = @At("RETURN"), cancellable = true)
    private void cwsm$compactRenderKey(CallbackInfoReturnable<String> callback) {
        String source = callback.getReturnValue();
        // The comparison is by reference, so an equal but distinct string still triggers a new
        // ClusterRenderIdentity.get. A null key clears the cache and is returned as null.
        if (source == null) cwsm$renderIdentity = null;
        else { if (cwsm$renderIdentity == null || cwsm$renderIdentity.source != source)
            cwsm$renderIdentity = ClusterRenderIdentity.get(source); callback.setReturnValue(cwsm$renderIdentity.token); }
    }
}
