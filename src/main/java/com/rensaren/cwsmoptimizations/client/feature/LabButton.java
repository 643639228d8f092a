/*
 * Draws buttons for the feature lab screens in four styles, using only filled rectangles and text.
 * The drawn label is kept in title, apart from the base message. This lets toggle give m_93666_ a
 * combined title-and-state text while rendering still draws the title alone.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public final class LabButton extends Button {
    private final Style style;
    private Component title;
    private Component scope = Component.m_237119_(), state = Component.m_237119_();
    /**
     * selected marks the open section or the chosen nav entry; on colors the toggle pill.
     */
    private boolean selected, on;

    public enum Style { ACTION, NAV, SECTION, TOGGLE }

    public LabButton(int x, int y, int w, int h, Component text, Style style, OnPress action) {
        super(x, y, w, h, text, action, f_252438_);
        this.style = style;
        this.title = text;
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public LabButton selected(boolean value) { this.selected = value; return this; }

    /**
     * Updates both the drawn title and the base message.
     */
    public void caption(Component value) { this.title = value; this.m_93666_(value); }

    public void toggle(Component title, Component scope, Component state, boolean on) {
        this.title = title; this.scope = scope; this.state = state; this.on = on;
        this.m_93666_(Component.m_237110_("gui.cwsmfeatures.toggle", title, state));
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it trims the text to the width minus the
     * width of "…", never below 1, and appends "…".
     */
    private static String fit(Font font, String text, int width) {
        return font.m_92895_(text) <= width ? text : font.m_92834_(text, Math.max(1, width - font.m_92895_("…"))) + "…";
    }

    @Override public void m_87963_(GuiGraphics g, int mx, int my, float partial) {
        Font font = Minecraft.m_91087_().f_91062_;
        int x = this.m_252754_(), y = this.m_252907_(), w = this.m_5711_(), h = this.m_93694_();
        boolean hover = this.m_198029_();
        // Selected wins over hover, and hover only highlights while f_93623_ is set.
        int bg = selected ? 0xFF352747 : hover && f_93623_ ? 0xFF292635 : 0xFF1B1B27;
        // m_93696_ takes precedence over selection and hover for the border color.
        int border = this.m_93696_() ? 0xFFE8C9FF : selected ? 0xFF9F70D3 : hover && f_93623_ ? 0xFF766187 : 0xFF343040;
        // Two overlapping fills leave the four corner pixels empty, cutting the corners; the
        // border strips below skip the same pixels.
        g.m_280509_(x + 1, y, x + w - 1, y + h, bg); g.m_280509_(x, y + 1, x + w, y + h - 1, bg);
        g.m_280509_(x + 1, y, x + w - 1, y + 1, border); g.m_280509_(x + 1, y + h - 1, x + w - 1, y + h, border);
        g.m_280509_(x, y + 1, x + 1, y + h - 1, border); g.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, border);
        int color = f_93623_ ? 0xFFECE7F3 : 0xFF8C8596;
        if (style == Style.TOGGLE) {
            // The state pill is 18 px tall, centered vertically, at most 66 px wide or a third of
            // the button, and sits 9 px from the right edge. For example, w 300 gives a 66 px pill
            // at x + 225 and 209 px for text.
            int pill = Math.min(66, w / 3), px = x + w - pill - 9, py = y + (h - 18) / 2;
            g.m_280509_(px, py, px + pill, py + 18, on ? 0xFF3B3150 : 0xFF25232E);
            g.m_280509_(px, py, px + 2, py + 18, on ? 0xFFB786ED : 0xFF655C70);
            g.m_280137_(font, font.m_92834_(state.getString(), pill - 8), px + pill / 2, py + 5, f_93623_ ? 0xFFE6D5FA : 0xFFA197AD);
            // Title and scope share the width left of the pill, never below 12 px; only the title
            // gets an ellipsis.
            g.m_280488_(font, fit(font, title.getString(), Math.max(12, px - x - 16)), x + 10, y + 8, color);
            g.m_280488_(font, font.m_92834_(scope.getString(), Math.max(12, px - x - 16)), x + 10, y + 23, 0xFF92849F);
        } else if (style == Style.SECTION) {
            g.m_280488_(font, font.m_92834_(title.getString(), w - 30), x + 10, y + (h - 8) / 2, 0xFFCDB1E7);
            // The glyph shows whether the section is expanded.
            g.m_280488_(font, selected ? "−" : "+", x + w - 17, y + (h - 8) / 2, 0xFFCDB1E7);
        } else {
            // Nav entries mark the selection with a 3 px bar on the left; every style except
            // toggle and section centers its title.
            if (style == Style.NAV && selected) g.m_280509_(x, y + 3, x + 3, y + h - 3, 0xFFB786ED);
            g.m_280137_(font, font.m_92834_(title.getString(), w - 12), x + w / 2, y + (h - 8) / 2, color);
        }
    }
}
