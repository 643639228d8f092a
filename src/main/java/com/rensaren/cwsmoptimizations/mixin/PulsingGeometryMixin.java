/*
 * Gives each wither storm renderer its own PulseGeometryCache, created on the first request. Each
 * pulse-geometry request for a slot, position and random source is forwarded to that cache.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.PulseGeometryCache;
import com.rensaren.cwsmoptimizations.client.PulseGeometryProvider;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.RandomSource;

import nonamecrackers2.witherstormmod.client.renderer.entity.AbstractWitherStormRenderer;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = AbstractWitherStormRenderer.class, remap = false)
public abstract class PulsingGeometryMixin implements PulseGeometryProvider
{
    /**
     * Null until cwsm$pulseGeometry is first called on this renderer.
     */
    @Unique private PulseGeometryCache cwsm$pulseCache;

    @Override
    public ModelPart cwsm$pulseGeometry(int slot, Vector3f pos, RandomSource random)
    {
        if (cwsm$pulseCache == null)
            cwsm$pulseCache = new PulseGeometryCache();
        return cwsm$pulseCache.geometry(slot, pos, random);
    }
}
