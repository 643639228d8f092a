/*
 * A square button that draws a preview thumbnail inside a two-colour border, with the colour
 * chosen by m_198029_. The button's message is the preview.open text with the given title, and it
 * is also used as the tooltip.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;

public final class PreviewButton extends Button {
    private final FeaturePreview preview;
    public PreviewButton(int x, int y, int size, Component title, FeaturePreview preview,
                         OnPress press) {
        super(x, y, size, size, Component.m_237110_("gui.cwsmfeatures.preview.open", title), press,
                f_252438_);
        this.preview = preview;
        m_257544_(Tooltip.m_257550_(m_6035_()));
    }
    @Override public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        int x = m_252754_(), y = m_252907_(), w = m_5711_(), h = m_93694_();
        g.m_280509_(x, y, x+w, y+h, m_198029_()?0xFFA780C4:0xFF493653);
        g.m_280509_(x+1, y+1, x+w-1, y+h-1, 0xFF1B1B27);
        // The full 640x360 texture is scaled into a strip w-6 wide and 17 tall, inset 3 pixels at
        // the sides and centred vertically; with a size of 24 it starts at y+3.
        g.m_280411_(preview.thumbnail(), x+3, y+(h-17)/2, w-6, 17, 0, 0, 640, 360, 640, 360);
    }
}
