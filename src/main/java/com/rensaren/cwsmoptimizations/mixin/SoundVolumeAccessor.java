/*
 * Generates a setter and a getter for AbstractSoundInstance's volume field, both named cwsm$volume
 * and told apart by their parameter lists.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(AbstractSoundInstance.class)
public interface SoundVolumeAccessor
{
    @Accessor("volume")
    void cwsm$volume(float volume);

    @Accessor("volume")
    float cwsm$volume();
}
