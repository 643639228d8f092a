/*
 * Routes RenderBufferer's work to a BufferedDrawEngine that each bufferer creates on first use.
 * render, renderTick and getTotalInstances are cancelled at HEAD and answered by the engine.
 * levelReload and shutdown notify an existing engine and then run their original bodies. Before
 * each render the five shadowed flags are copied into the engine, and noFog, tempDisabled and
 * useAsyncBuilder are reset afterwards.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.rensaren.cwsmoptimizations.client.BufferedDrawAccess;
import com.rensaren.cwsmoptimizations.client.BufferedDrawEngine;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;

import nonamecrackers2.witherstormmod.client.instancing.BufferedInstance;
import nonamecrackers2.witherstormmod.client.instancing.RenderBufferer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RenderBufferer.class, remap = false, priority = 1100)
public abstract class RenderBuffererMixin implements BufferedDrawAccess
{
    @Shadow @Final private Minecraft mc;
    @Shadow private boolean noFog;
    @Shadow private boolean tempDisabled;
    @Shadow private boolean useAsyncBuilder;
    @Shadow private boolean flipFaces;
    @Shadow private boolean cullFaces;
    /**
     * Stays null until cwsm$getEngine runs, so a reload or shutdown before any render or count has
     * no engine to notify.
     */
    @Unique private BufferedDrawEngine cwsm$engine;

    @Override
    public BufferedDrawEngine cwsm$getEngine()
    {
        if (this.cwsm$engine == null)
            this.cwsm$engine = new BufferedDrawEngine(this.mc);
        return this.cwsm$engine;
    }

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private void cwsm$render(Object renderObject, RenderType renderType, Supplier<Boolean> remove, BufferedInstance.Bufferable draw,
                             PoseStack pose, int packedLight, int packedOverlay, float red, float green, float blue,
                             float alpha, boolean independentFaces, CallbackInfo ci)
    {
        BufferedDrawEngine engine = this.cwsm$getEngine();
        // Flags are passed as values on every call, so the engine always sees the bufferer's state
        // as set just before this render.
        engine.flags(this.noFog, this.tempDisabled, this.useAsyncBuilder, this.flipFaces, this.cullFaces);
        // The finally block clears the three flags even if engine.render throws. flipFaces and
        // cullFaces are never reset here and carry over to later calls.
        try
        {
            engine.render(renderObject, renderType, remove, draw, pose, packedLight, packedOverlay,
                    red, green, blue, alpha, independentFaces);
        }
        finally
        {
            // One-shot flags apply to a single render call only
            this.noFog = false;
            this.tempDisabled = false;
            this.useAsyncBuilder = false;
        }
        // Reached only after a normal engine render, so the original render body never runs. An
        // exception skips this and propagates.
        ci.cancel();
    }

    @Inject(method = "renderTick", at = @At("HEAD"), cancellable = true)
    private void cwsm$frame(CallbackInfo ci)
    {
        // The original renderTick body is always skipped; per-frame work happens only in the
        // engine.
        this.cwsm$getEngine().renderTick();
        ci.cancel();
    }

    @Inject(method = "levelReload", at = @At("HEAD"))
    private void cwsm$reload(CallbackInfo ci)
    {
        // Not cancellable, so the original levelReload still runs after the engine reloads.
        if (this.cwsm$engine != null)
            this.cwsm$engine.levelReload();
    }

    @Inject(method = "shutdown", at = @At("HEAD"))
    private void cwsm$close(CallbackInfo ci)
    {
        if (this.cwsm$engine != null)
            this.cwsm$engine.shutdown();
    }

    @Inject(method = "getTotalInstances", at = @At("HEAD"), cancellable = true)
    private void cwsm$count(CallbackInfoReturnable<Integer> ci)
    {
        // Creates the engine if none exists yet, so the count can be queried before any render.
        ci.setReturnValue(this.cwsm$getEngine().getTotalInstances());
    }
}
