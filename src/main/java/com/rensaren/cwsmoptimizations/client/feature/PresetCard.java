/*
 * A 44-pixel-high button card that shows a preset's title, an arrow, and up to two wrapped lines
 * of its description, with the full description as its tooltip.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.util.FormattedCharSequence;

public final class PresetCard extends Button{public final FeaturePreset preset;public PresetCard(int x,int y,int w,FeaturePreset preset,OnPress press){super(x,y,w,44,preset.title(),press,f_252438_);this.preset=preset;m_257544_(Tooltip.m_257550_(preset.description()));}
    /**
     * The title is shortened to w−32 so it stays clear of the arrow at w−16. The description wraps
     * at w−22, and only its first two lines are drawn, at y+21 and y+31. All colours brighten on
     * hover.
     */
    @Override public void m_87963_(GuiGraphics g,int mx,int my,float pt){Font font=Minecraft.m_91087_().f_91062_;int x=m_252754_(),y=m_252907_(),w=m_5711_();boolean hover=m_198029_();g.m_280509_(x,y,x+w,y+44,hover?0xFF30283F:0xFF211D2D);g.m_280509_(x,y,x+3,y+44,hover?0xFFC094F1:0xFF77558E);g.m_280509_(x+3,y,x+w,y+1,hover?0xFF806399:0xFF3E304D);g.m_280488_(font,font.m_92834_(preset.title().getString(),w-32),x+10,y+7,0xFFEEE2FA);g.m_280488_(font,"›",x+w-16,y+7,0xFFBA8EDF);List<FormattedCharSequence> lines=font.m_92923_(preset.description(),w-22);for(int i=0;i<Math.min(2,lines.size());i++)g.m_280648_(font,lines.get(i),x+10,y+21+i*10,0xFFA797B8);}}
