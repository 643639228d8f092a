/*
 * Builds the head list and its AdditionalHead sublist once, when a HeadManager is constructed.
 * getHeads and getOtherHeads then return those same lists instead of running the original methods.
 * The lists reflect the heads map as it stood at the end of the constructor.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.google.common.collect.ImmutableList;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.util.List;

import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.AdditionalHead;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.HeadManager;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = HeadManager.class, remap = false)
public abstract class HeadManagerListsMixin {
    @Shadow @Final private Int2ObjectMap<WitherStormHead> heads;
    @Unique private List<WitherStormHead> cwsm$heads;
    @Unique private List<AdditionalHead> cwsm$otherHeads;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void cwsm$cacheLists(final CallbackInfo ci) {
        // ImmutableList keeps the map's value order and rejects changes from callers;
        // Stream.toList also gives an unmodifiable list.
        this.cwsm$heads = ImmutableList.copyOf(this.heads.values());
        this.cwsm$otherHeads = this.heads.values().stream()
                .filter(h -> h instanceof AdditionalHead)
                .map(h -> (AdditionalHead) h)
                .toList();
    }

    @Inject(method = "getHeads", at = @At("HEAD"), cancellable = true)
    private void cwsm$heads(final CallbackInfoReturnable<List<WitherStormHead>> ci) {
        // The null check lets the original method run if it is called before the RETURN injection
        // has filled the cache, for example from inside the constructor.
        if (this.cwsm$heads != null) ci.setReturnValue(this.cwsm$heads);
    }

    @Inject(method = "getOtherHeads", at = @At("HEAD"), cancellable = true)
    private void cwsm$others(final CallbackInfoReturnable<List<AdditionalHead>> ci) {
        // The same null guard applies as for getHeads.
        if (this.cwsm$otherHeads != null) ci.setReturnValue(this.cwsm$otherHeads);
    }
}
