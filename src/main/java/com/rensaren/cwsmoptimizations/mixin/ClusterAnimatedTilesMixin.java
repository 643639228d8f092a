/*
 * Targets BlockClusterRenderer but declares no fields, methods or injections, so it adds nothing
 * to that class.
 */
package com.rensaren.cwsmoptimizations.mixin;

import nonamecrackers2.witherstormmod.client.renderer.entity.BlockClusterRenderer;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = BlockClusterRenderer.class, remap = false)
public abstract class ClusterAnimatedTilesMixin
{

}
