/*
 * A full-screen viewer for one FeaturePreview, opened from a FeatureLabScreen and returning to it.
 * A single frame index drives everything. The arrow buttons and arrow keys step it and stop
 * playback. For animations, each tick derives the frame from the time elapsed since `started`, at
 * 20 frames per second. Play/pause back-dates `started` so that resuming continues from the shown
 * frame. Only the current and next sprite sheets stay registered, and m_7861_ releases whatever
 * remains.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

public final class FeaturePreviewScreen extends Screen {
    final FeatureLabScreen parent;
    private final FeaturePreview preview;
    private int frame;
    private boolean playing;
    /**
     * Holds nanoTime minus the playback position, so (now - started) / 50 ms gives the frame.
     */
    private long started = System.nanoTime();
    private LabButton playback;
    /**
     * Lists the sheet textures this screen has passed to the loading call, so each is loaded and
     * released once.
     */
    private final Set<ResourceLocation> loadedPages = new HashSet<>();

    public FeaturePreviewScreen(FeatureLabScreen parent, Component title, FeaturePreview preview) {
        super(title);
        this.parent = parent;
        this.preview = preview;
        playing = preview.animated();
    }

    private Component label(String key) {
        return Component.m_237115_("gui.cwsmfeatures.preview." + key);
    }

    /**
     * floorMod wraps in both directions. For a 231-frame film, stepping back from frame 0 gives
     * 230; for three stills, stepping forward from frame 2 gives 0.
     */
    private void move(final int delta) {
        playing = false;
        frame = Math.floorMod(frame + delta, preview.frames().size());
        updatePlayback();
    }

    private void updatePlayback() {
        // This is null until layout has created the button, and it is never created for stills.
        if (playback != null) playback.caption(label(playing ? "pause" : "play"));
    }

    private void playPause() {
        playing = !playing;
        // Example: resuming at frame 40 sets started to now minus 2,000,000,000 ns, so the next
        // tick computes 40 again.
        if (playing) started = System.nanoTime() - frame * 50_000_000L;
        updatePlayback();
    }

    // Keeps only the current and next sprite sheet loaded
    private void preparePages() {
        if (!preview.animated()) return;
        final int page = frame / 64;
        // Pages are capped at 3, because 231 frames span sheets 00 to 03. On page 3 only that one
        // sheet is kept.
        for (int p = page; p <= Math.min(3, page + 1); p++) {
            final ResourceLocation id = preview.texture(p * 64);
            if (loadedPages.add(id)) f_96541_.m_91097_().m_174784_(id);
        }
        // Any registered sheet other than the current or next one goes to m_118513_ and leaves the
        // set.
        final Iterator<ResourceLocation> it = loadedPages.iterator();
        while (it.hasNext()) {
            final ResourceLocation id = it.next();
            if (!id.equals(preview.texture(page * 64)) && !id.equals(preview.texture(Math.min(3, page + 1) * 64))) {
                f_96541_.m_91097_().m_118513_(id);
                it.remove();
            }
        }
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 820 wide and keeps a 10-pixel margin on each side, centered
        // horizontally.
        final int x = (f_96543_ - Math.min(820, f_96543_ - 20)) / 2;
        final int w = Math.min(820, f_96543_ - 20);
        final int y = f_96544_ - 27;
        // Step buttons only make sense with more than one frame.
        if (preview.frames().size() > 1) {
            m_142416_(new LabButton(x + 8, y, 30, 20, Component.m_237113_("‹"), LabButton.Style.ACTION, b -> move(-1)));
            m_142416_(new LabButton(x + 42, y, 30, 20, Component.m_237113_("›"), LabButton.Style.ACTION, b -> move(1)));
        }
        if (preview.animated()) {
            playback = new LabButton(x + 76, y, 52, 20, label(playing ? "pause" : "play"), LabButton.Style.ACTION, b -> playPause());
            m_142416_(playback);
            preparePages();
            // Re-anchors the clock whenever layout runs again, so playback keeps its position.
            if (playing) started = System.nanoTime() - frame * 50_000_000L;
        }
        // On narrow animated panels the back button shrinks to 72, leaving room for the play
        // button that ends at x + 128.
        final int backWidth = preview.animated() && w < 290 ? 72 : 98;
        m_142416_(new LabButton(x + w - backWidth - 8, y, backWidth, 20, Component.m_237115_("gui.cwsmfeatures.menu.back"), LabButton.Style.ACTION, b -> m_7379_()));
    }

    @Override
    public void m_88315_(final GuiGraphics g, final int mx, final int my, final float partial) {
        g.m_280024_(0, 0, f_96543_, f_96544_, 0xFF0F1018, 0xFF171320);
        final int w = Math.min(820, f_96543_ - 20);
        final int x = (f_96543_ - w) / 2;
        g.m_280509_(x, 8, x + w, f_96544_ - 5, 0xFF14131E);
        g.m_280509_(x, 8, x + w, 9, 0xFF705189);
        g.m_280488_(f_96547_, f_96547_.m_92834_(f_96539_.getString(), w - 24), x + 12, 17, 0xFFEDDCFB);
        // Animated subtitles lose an extra 81 pixels of width to make room for the time readout
        // drawn at x + w - 86.
        g.m_280488_(f_96547_, f_96547_.m_92834_(label(preview.animated() ? "filmSubtitle" : "subtitle").getString(), w - (preview.animated() ? 105 : 24)), x + 12, 32, 0xFF9B8CA8);
        if (preview.animated()) {
            // Example: frame 100 of 231 shows "5.0 / 11.6s".
            g.m_280488_(f_96547_, String.format(Locale.ROOT, "%.1f / %.1fs", frame / 20D, preview.frames().size() / 20D), x + w - 86, 32, 0xFFB9ABC8);
        }

        final List<FormattedCharSequence> lines = f_96547_.m_92923_(label(preview.key() + ".info"), w - 24);
        // Caption lines are capped at 3 on screens under 220 high, otherwise at 4. Each line takes
        // 10 pixels, plus 6 of padding.
        final int captionH = Math.min(lines.size(), f_96544_ < 220 ? 3 : 4) * 10 + 6;
        final int available = Math.max(24, f_96544_ - 88 - captionH);
        // The photo keeps 16:9 within the leftover height, which is at least 24. Example: height
        // 300 with 4 caption lines gives captionH 46, available 166, photoW 295 and photoH 165.
        final int photoW = Math.min(w - 24, available * 16 / 9);
        final int photoH = photoW * 9 / 16;
        final int px = x + (w - photoW) / 2;
        final int py = 50;
        // Draws a border one pixel larger than the photo on each side.
        g.m_280509_(px - 1, py - 1, px + photoW + 1, py + photoH + 1, 0xFF705189);
        // Passes the frame's cell offset and size together with the full texture size. Stills use
        // the whole 640×360 image.
        g.m_280411_(preview.texture(frame), px, py, photoW, photoH,
                preview.u(frame), preview.v(frame), preview.frameWidth(), preview.frameHeight(),
                preview.sourceWidth(), preview.sourceHeight());

        final int cy = py + photoH + 8;
        for (int i = 0; i < Math.min(lines.size(), f_96544_ < 220 ? 3 : 4); i++) {
            g.m_280648_(f_96547_, lines.get(i), x + 12, cy + i * 10, 0xFFB9ABC8);
        }
        if (!preview.animated()) {
            // The counter is one-based, so the first still reads 1 of N.
            g.m_280430_(f_96547_, Component.m_237110_("gui.cwsmfeatures.preview.counter", frame + 1, preview.frames().size()), x + 82, f_96544_ - 21, 0xFFA999BA);
        }
        super.m_88315_(g, mx, my, partial);
    }

    @Override
    public void m_86600_() {
        // The parent keeps ticking while this screen is open.
        parent.m_86600_();
        if (preview.animated()) {
            // 20 frames per second, looping
            if (playing) frame = (int)(((System.nanoTime() - started) / 50_000_000L) % preview.frames().size());
            // This also runs while paused, because stepping can cross onto a new sheet.
            preparePages();
        }
    }

    @Override
    public boolean m_7933_(final int key, final int scan, final int modifiers) {
        if (key == GLFW.GLFW_KEY_SPACE && preview.animated()) {
            playPause();
            return true;
        }
        // The arrow keys also work on a single still, where the floorMod step always lands on
        // frame 0.
        if (key == GLFW.GLFW_KEY_LEFT) {
            move(-1);
            return true;
        }
        if (key == GLFW.GLFW_KEY_RIGHT) {
            move(1);
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    @Override
    public void m_7861_() {
        // Releases every sheet still registered, so none outlives the screen.
        for (final ResourceLocation id : loadedPages) f_96541_.m_91097_().m_118513_(id);
        loadedPages.clear();
    }

    @Override
    public boolean m_7043_() {
        return true;
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
