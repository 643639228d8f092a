/*
 * In ConfigHomeScreen's render, the TitleLogo.blit call is replaced by
 * StormHomeLayout.renderTitle. That method receives the screen and the original position and
 * partial-tick arguments.
 */
package com.rensaren.cwsmoptimizations.mixin;

import com.rensaren.cwsmoptimizations.client.feature.StormHomeLayout;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

import nonamecrackers2.crackerslib.client.gui.title.TitleLogo;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "nonamecrackers2.crackerslib.client.gui.ConfigHomeScreen", remap = false)
public abstract class StormHomeTitleMixin
{
    /**
     * render is a vanilla Screen method, so the handler sets remap = true. TitleLogo belongs to a
     * library, so the At sets remap = false.
     */
    @Redirect(method = "render",
            at = @At(value = "INVOKE",
                     target = "Lnonamecrackers2/crackerslib/client/gui/title/TitleLogo;blit(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                     remap = false),
            remap = true)
    private void cwsm$fitTitle(TitleLogo title, GuiGraphics graphics, int x, int y, float partialTicks)
    {
        StormHomeLayout.renderTitle((Screen) (Object) this, title, graphics, x, y, partialTicks);
    }
}
