package com.rensaren.cwsmoptimizations.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

import nonamecrackers2.witherstormmod.client.rendertype.UtilRenderTypes;

/**
 * MassUnderglow calls create during its static init to build TYPE.
 */
public final class UnderglowRenderType {
    private UnderglowRenderType() {}

    public static RenderType create(ResourceLocation texture) {
        // Delegate to the Wither Storm mod's own render-type factory.
        return UtilRenderTypes.witherStorm(texture);
    }
}
