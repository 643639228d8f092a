/*
 * Targets ClientLevel at priority 400 and declares no members or injections.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ClientLevel.class, priority = 400)
public abstract class SkyColorPipelineMixin
{
}
