/*
 * Adjusts the layout of one config home screen, matched by exact class name, without changing what
 * its controls do. After the screen initialises, addChannel finds the exit button by its
 * translated label and places a channel button just above it. It then shifts or squeezes the wide
 * content buttons so they end above that new button. renderTitle draws the logo normally for other
 * screens or when it fits, and otherwise scales it into the band between HEADER_BOTTOM and the
 * first content row.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;

import nonamecrackers2.crackerslib.client.gui.title.TitleLogo;

/**
 * Presentation-only layout guards for the custom WitherStormMod config home.
 */
public final class StormHomeLayout {
    /**
     * Top of the band reserved below the header: content rows are only shifted up while the top
     * row stays at or below it, and a scaled logo is placed starting here.
     */
    private static final int HEADER_BOTTOM = 31;

    public static boolean applies(Screen screen) {
        // Compares the exact runtime class name rather than using instanceof, so subclasses of
        // that screen do not match.
        return screen.getClass().getName().equals("nonamecrackers2.witherstormmod.client.gui.WitherStormModConfigHomeScreen");
    }

    public static void addChannel(ScreenEvent.Init.Post event, Button.OnPress action) {
        Screen screen = event.getScreen();
        // The exit button is recognised by equal displayed text, so it is found only when its
        // label resolves to this same translation.
        String exitName = Component.m_237115_("gui.crackerslib.button.exit.title").getString();
        List<AbstractButton> buttons = screen.m_6702_().stream()
            .filter(AbstractButton.class::isInstance)
            .map(AbstractButton.class::cast)
            .toList();
        AbstractButton exit = buttons.stream()
            .filter(button -> button.m_6035_().getString().equals(exitName))
            .findFirst()
            .orElse(null);
        // Without an exit button there is no anchor for the channel button, so the screen is left
        // exactly as it was.
        if (exit == null) return;

        // The channel button goes 26 above exit, which is its own height of 20 plus a gap of 6.
        int channelY = exit.m_252907_() - 26;
        // The TreeMap sorts rows by their y key, so firstKey is the topmost row and lastEntry the
        // bottommost; buttons sharing a y form one row.
        var contentRows = new TreeMap<Integer, ArrayList<AbstractButton>>();
        for (AbstractButton button : buttons) {
            if (button == exit || button.m_5711_() <= 20) continue; // logo/icon controls stay untouched
            contentRows.computeIfAbsent(button.m_252907_(), ignored -> new ArrayList<>()).add(button);
        }
        if (!contentRows.isEmpty()) {
            // Bottom of the lowest row is the largest y plus height among its buttons, since
            // buttons in one row may differ in height.
            int lowestBottom = contentRows.lastEntry().getValue().stream().mapToInt(button -> button.m_252907_() + button.m_93694_()).max().orElse(0);
            int availableBottom = channelY - 6;
            // How far all rows must move up so the lowest one ends 6 above the channel button;
            // zero when it already fits. Example: channelY 200 and lowest bottom 210 give
            // availableBottom 194 and a shift of 16.
            int neededShift = Math.max(0, lowestBottom - availableBottom);
            int topAfterShift = contentRows.firstKey() - neededShift;
            // A uniform shift is kept only if the top row still stays at or below HEADER_BOTTOM;
            // otherwise every row is restacked.
            if (topAfterShift >= HEADER_BOTTOM) {
                for (var row : contentRows.values()) {
                    for (AbstractButton button : row) button.m_253211_(button.m_252907_() - neededShift);
                }
            } else {
                // The config screen is small in some windows; keep every
                // selector visible by compressing its controls instead of
                // letting them bury the channel below.
                int rows = contentRows.size();
                int availableHeight = (channelY - 6) - HEADER_BOTTOM;
                int gap = 2;
                // Row height is clamped to 12..20. Example: channelY 120 gives availableHeight 114
                // - 31 = 83; with 4 rows, (83 - 6) / 4 = 19. When the clamp lifts the height to
                // 12, the stack can still reach above HEADER_BOTTOM.
                int height = Math.max(12, Math.min(20, (availableHeight - gap * (rows - 1)) / rows));
                // Bottom-aligns the stack 6 above the channel button; in the example, 114 - (76 +
                // 6) puts the first row at y 32.
                int y = (channelY - 6) - (height * rows + gap * (rows - 1));
                for (var row : contentRows.values()) {
                    for (AbstractButton button : row) {
                        button.m_253211_(y);
                        button.setHeight(height);
                    }
                    y += height + gap;
                }
            }
        }

        // Reuses exit's x and width so the new button lines up directly above it; adding it
        // through the event puts it among the screen's widgets.
        event.addListener(Button.m_253074_(Component.m_237113_("YouTube: ExampleCreator").m_130940_(ChatFormatting.RED), action)
            .m_252987_(exit.m_252754_(), channelY, exit.m_5711_(), 20)
            .m_257505_(Tooltip.m_257550_(Component.m_237113_("@ExampleCreator")))
            .m_253136_());
    }

    public static void renderTitle(Screen screen, TitleLogo title, GuiGraphics graphics, int x, int y, float partialTicks) {
        if (!applies(screen)) {
            title.blit(graphics, x, y, partialTicks);
            return;
        }

        // Presentation-only scaling: when a large logo and a small window make
        // the fixed placement collide with page rows, shrink in graphics space.
        int firstRow = screen.m_6702_().stream()
            .filter(AbstractButton.class::isInstance)
            .map(AbstractButton.class::cast)
            .filter(button -> button.m_252907_() >= HEADER_BOTTOM)
            .mapToInt(AbstractWidget::m_252907_)
            .min()
            .orElse(screen.f_96544_ - 52);
        // firstRow is the topmost button at or below HEADER_BOTTOM, or f_96544_ - 52 when there is
        // none; the logo band ends 6 above it and never goes below zero.
        int availableHeight = Math.max(0, (firstRow - 6) - HEADER_BOTTOM);
        // Draws unscaled when the given placement already lies inside the band and the width is at
        // most f_96543_ - 10.
        if (y >= HEADER_BOTTOM && y + title.getHeight() <= firstRow - 6 && title.getWidth() <= screen.f_96543_ - 10) {
            title.blit(graphics, x, y, partialTicks);
            return;
        }
        // With no room left, the logo is skipped rather than drawn over the rows.
        if (availableHeight <= 0) return;

        // Takes the smaller of the height and width ratios, capped at 1; Math.max(1, ...) avoids
        // dividing by zero. Example: band 40, logo height 80 gives 0.5.
        float scale = Math.min(1.0F, Math.min((float) availableHeight / Math.max(1, title.getHeight()),
            (screen.f_96543_ - 10.0F) / Math.max(1, title.getWidth())));
        // The matching call in finally undoes this transform even if blit throws, so later drawing
        // is not left offset or scaled.
        graphics.m_280168_().m_85836_();
        try {
            // Centres the scaled logo in the band; translating before scaling keeps these offsets
            // in unscaled screen units, so blit draws at 0,0.
            graphics.m_280168_().m_252880_(
                (screen.f_96543_ - title.getWidth() * scale) / 2.0F,
                HEADER_BOTTOM + (availableHeight - title.getHeight() * scale) / 2.0F,
                0.0F);
            graphics.m_280168_().m_85841_(scale, scale, 1.0F);
            title.blit(graphics, 0, 0, partialTicks);
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }

    private StormHomeLayout() {}
}
