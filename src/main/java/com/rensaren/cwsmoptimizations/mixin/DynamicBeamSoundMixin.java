/*
 * Intercepts every sound the engine is asked to play and lets DynamicTractorBeam retime it.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.feature.DynamicTractorBeam;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundEngine.class)
public abstract class DynamicBeamSoundMixin {
   @Inject(method = "play", at = @At("HEAD"), cancellable = true)
   private void cwsm$activation(SoundInstance sound, CallbackInfo callback) {
      DynamicTractorBeam.Retimed retimed = DynamicTractorBeam.retime(sound);
      // A null result means the sound is not retimed and plays as normal.
      if (retimed == null) return;
      callback.cancel();
      // The original play is cancelled, and the retimed sound is handed with its delay value to
      // the client through m_91106_().m_120369_.
      Minecraft.m_91087_().m_91106_().m_120369_(retimed.sound(), retimed.delay());
   }
}
