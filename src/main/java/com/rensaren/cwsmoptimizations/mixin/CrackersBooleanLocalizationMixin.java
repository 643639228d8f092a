/*
 * Replaces the label that crackerslib's boolean config widget builds for a value. The new label
 * uses translation key options.on or options.off, coloured GREEN for true and RED for false.
 */
package com.rensaren.cwsmoptimizations.mixin;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

import nonamecrackers2.crackerslib.client.gui.widget.config.entry.BooleanConfigEntry;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = BooleanConfigEntry.class, remap = false)
public abstract class CrackersBooleanLocalizationMixin {
   /**
    * With require = 0 the game loads without this change if no lambda by this name exists; once
    * the value is set, the lambda's own body never runs.
    */
   @Inject(method = "lambda$buildWidget$0", at = @At("HEAD"), require = 0, cancellable = true)
   private static void cwsm$localizedLabel(Boolean value, CallbackInfoReturnable<Component> callback) {
      callback.setReturnValue(Component.m_237115_(value ? "options.on" : "options.off")
              .m_130940_(value ? ChatFormatting.GREEN : ChatFormatting.RED));
   }
}
