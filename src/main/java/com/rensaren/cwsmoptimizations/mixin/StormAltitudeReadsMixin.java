/*
 * Each Level.getHeight call inside getHeightToAscendTo is redirected to a LoadedHeightReader held
 * in a field on the storm entity. The reader is created on the first height read of a call, and
 * the field is cleared at both HEAD and RETURN.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.LoadedHeightReader;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Routes the height reads of one altitude scan through a single reader that lives only for that call.
 */
@Mixin(value = WitherStormEntity.class, remap = false)
public abstract class StormAltitudeReadsMixin
{
    /**
     * Non-null only between the first height read and the end of one getHeightToAscendTo call.
     */
    @Unique private LoadedHeightReader cwsm$altitudeReader;

    @Inject(method = "getHeightToAscendTo", at = @At("HEAD"))
    private void cwsm$begin(CallbackInfoReturnable<Double> ci)
    {
        // Clearing at HEAD also discards a reader left by an earlier call that ended by throwing,
        // because RETURN injections do not run on exceptions.
        this.cwsm$altitudeReader = null;
    }

    @Inject(method = "getHeightToAscendTo", at = @At("RETURN"))
    private void cwsm$end(CallbackInfoReturnable<Double> ci)
    {
        // Dropped on return so no reader outlives the call that created it.
        this.cwsm$altitudeReader = null;
    }

    /**
     * The target is a vanilla Level method, so this At sets remap = true while the class has remap
     * = false.
     */
    @Redirect(method = "getHeightToAscendTo",
            at = @At(value = "INVOKE",
                     target = "Lnet/minecraft/world/level/Level;getHeight(Lnet/minecraft/world/level/levelgen/Heightmap$Types;II)I",
                     remap = true))
    private int cwsm$height(Level level, Heightmap.Types type, int x, int z)
    {
        // Lazy creation means a call that reads no heights creates no reader.
        if (this.cwsm$altitudeReader == null)
            this.cwsm$altitudeReader = new LoadedHeightReader();
        return this.cwsm$altitudeReader.get(level, type, x, z);
    }
}
