/*
 * Asks the player to confirm turning on the injured-head-down feature from a FeatureLabScreen and,
 * when world option 16 is not yet on, first asks the server to enable it. confirm either commits
 * at once or sends a SetOption packet and starts waiting. received, fed with option updates, ends
 * that wait by committing or by reporting a missing operator right, and m_86600_ ends it on
 * disconnect or after ten seconds. Every state change goes through refresh, which sets both
 * buttons from waiting, done and blocker.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class InjuredHeadConfirmScreen extends Screen {
    final FeatureLabScreen parent;
    /**
     * Fixed at construction, so the count and the world row stay as first shown even after the
     * server switches the option on.
     */
    private final boolean requiresServer;
    private LabButton apply;
    private LabButton cancel;
    /**
     * waiting and done gate the apply button; waiting also disables cancel and blocks m_7379_.
     */
    private boolean waiting;
    private boolean done;
    private long deadline;
    /**
     * Suffix of a "gui.cwsmfeatures.preset.error." key; null means no error is shown.
     */
    private String error;
    private int x;
    private int w;

    public InjuredHeadConfirmScreen(FeatureLabScreen parent) {
        super(text("title"));
        this.parent = parent;
        this.requiresServer = !parent.injuredSkullsEnabled();
    }

    private static Component text(String key) {
        return Component.m_237115_("gui.cwsmfeatures.injuredDependency." + key);
    }

    private static Component preset(String key) {
        return Component.m_237115_("gui.cwsmfeatures.preset." + key);
    }

    /**
     * Returns the suffix of a "preset.blocked." key for the first reason apply cannot run, or
     * null. The null check on presetOptions must come before operator() is read. The operator
     * right is only needed while the server option still has to be switched.
     */
    private String blocker() {
        if (!this.parent.presetConnected()) return "serverMissing";
        if (this.parent.presetOptions() == null) return "loading";
        if (this.parent.presetBusy()) return "busy";
        return parent.injuredSkullsEnabled() || this.parent.presetOptions().operator() ? null : "operator";
    }

    @Override protected void m_7856_() {
        // The panel is at most 760 wide with 10 px margins, and bw splits what is left after three
        // 10 px gaps. For example, screen width 500 gives w 480, x 10 and bw 225, so cancel starts
        // at 20 and apply at 255, ending at x + w - 10.
        this.w = Math.min(760, this.f_96543_ - 20);
        this.x = (this.f_96543_ - this.w) / 2;
        int bw = (this.w - 30) / 2;
        this.cancel = this.m_142416_(new LabButton(this.x + 10, this.f_96544_ - 27, bw, 20, preset("cancel"), LabButton.Style.ACTION, b -> this.m_7379_()));
        this.apply = this.m_142416_(new LabButton(this.x + 20 + bw, this.f_96544_ - 27, bw, 20, preset("apply"), LabButton.Style.ACTION, b -> this.confirm()));
        // The buttons exist now, so refresh can set their state; before this it returns early.
        this.refresh();
    }

    public void confirm() {
        // Repeated clicks while a request is pending, after success, or while blocked do nothing.
        if (this.waiting || this.done || this.blocker() != null) return;
        this.error = null;
        // The server option is already on, so only the local setting is saved.
        if (this.parent.injuredSkullsEnabled()) { this.commit(); return; }
        this.waiting = true;
        // Ten seconds in nanoseconds, checked against System.nanoTime in m_86600_.
        this.deadline = System.nanoTime() + 10_000_000_000L;
        this.refresh();
        try {
            FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.SetOption(16, true));
        } catch (RuntimeException ex) {
            // A failed send leaves nothing to wait for, so the screen goes back to idle with a
            // disconnected message.
            this.waiting = false;
            this.error = "disconnected";
            this.refresh();
        }
    }

    /**
     * Acts only while a request is pending. Bit 0x10000 is 1 << 16, the same index sent in
     * SetOption, so a set bit means the server applied it. An update without that bit from a
     * non-operator ends the wait with an error; any other update keeps waiting until the deadline.
     */
    public void received(FeatureNetwork.Options incoming) {
        if (!this.waiting) return;
        if ((incoming.mask() & 0x10000) != 0) {
            this.waiting = false;
            this.commit();
        } else if (!incoming.operator()) {
            this.waiting = false;
            this.error = "operator";
            this.refresh();
        }
    }

    private void commit() {
        try {
            // A RuntimeException while saving becomes a saveFailed message and leaves done false.
            this.parent.enableInjuredDown();
            this.done = true;
        } catch (RuntimeException ex) {
            this.error = "saveFailed";
        }
        this.refresh();
    }

    private void refresh() {
        if (this.apply == null) return;
        // Apply is usable only when idle, not done and unblocked.
        this.apply.f_93623_ = !this.waiting && !this.done && this.blocker() == null;
        this.apply.caption(preset(this.waiting ? "applying" : this.done ? "done" : "apply"));
        this.apply.m_257544_(Tooltip.m_257550_(text("info")));
        this.cancel.f_93623_ = !this.waiting;
        this.cancel.caption(preset(this.done ? "back" : "cancel"));
    }

    @Override public void m_86600_() {
        // The parent's m_86600_ runs first, so the connection and options that blocker reads are
        // current.
        this.parent.m_86600_();
        if (this.waiting && (!this.parent.presetConnected() || System.nanoTime() >= this.deadline)) {
            this.waiting = false;
            // If the connection dropped, the message is disconnected even when the deadline has
            // also passed.
            this.error = this.parent.presetConnected() ? "timeout" : "disconnected";
        }
        // Runs every tick, so the apply button follows blocker changes that arrive without a
        // click.
        this.refresh();
    }

    /**
     * Draws one 30 px feature row. The name is trimmed to w - 60 - sw pixels so it ends before the
     * right-aligned "on" label.
     */
    private void row(GuiGraphics g, Component name, boolean world, int y) {
        int green = 0xFF70DDA3, panel = 0xFF192A26;
        g.m_280509_(this.x + 10, y, this.x + this.w - 10, y + 30, panel);
        g.m_280509_(this.x + 10, y, this.x + 12, y + 30, green);
        g.m_280488_(this.f_96547_, "+", this.x + 18, y + 6, green);
        int sw = this.f_96547_.m_92852_(preset("on"));
        g.m_280488_(this.f_96547_, this.f_96547_.m_92834_(name.getString(), this.w - 60 - sw), this.x + 32, y + 5, 0xFFEEE6F3);
        g.m_280430_(this.f_96547_, preset(world ? "world" : "client"), this.x + 32, y + 17, 0xFFA697AE);
        g.m_280430_(this.f_96547_, preset("on"), this.x + this.w - 20 - sw, y + 6, green);
    }

    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280024_(0, 0, this.f_96543_, this.f_96544_, 0xFF0F1018, 0xFF171320);
        g.m_280509_(this.x, 8, this.x + this.w, this.f_96544_ - 7, 0xFF14131E);
        g.m_280509_(this.x, 8, this.x + this.w, 9, 0xFF8C68B0);
        g.m_280488_(this.f_96547_, this.f_96547_.m_92834_(text("title").getString(), this.w - 24), this.x + 12, 17, 0xFFEEE2FA);
        // Shows 2 when the server option must also be switched, otherwise 1.
        g.m_280430_(this.f_96547_, Component.m_237110_("gui.cwsmfeatures.preset.plus", requiresServer ? 2 : 1), this.x + 12, 35, 0xFF70DDA3);
        // The error takes priority, then the blocker, then the done or info text.
        Component hint = this.error != null ? Component.m_237115_("gui.cwsmfeatures.preset.error." + this.error) : this.blocker() != null ? Component.m_237115_("gui.cwsmfeatures.preset.blocked." + this.blocker()) : text(this.done ? "done" : "info");
        int y = 51;
        // The number of lines is capped by screen height but never drops below one. Height 240
        // allows (240 - 158) / 10 = 8 lines; height 150 gives a negative value and so 1.
        for (var line : this.f_96547_.m_92923_(hint, this.w - 24).stream().limit(Math.max(1, (this.f_96544_ - 158) / 10)).toList()) {
            g.m_280648_(this.f_96547_, line, this.x + 12, y, this.error != null ? 0xFFF18A93 : 0xFFA99AB8);
            y += 10;
        }
        y += 8;
        // The world row is drawn only when the server option is needed, and it pushes the client
        // row down 34 px.
        if (this.requiresServer) { row(g, FeatureLabScreen.worldLabel(16), true, y); y += 34; }
        row(g, Component.m_237115_("gui.cwsmfeatures.injuredHeadDown"), false, y);
        super.m_88315_(g, mx, my, partial);
    }

    @Override public boolean m_7043_() { return true; }
    /**
     * Ignored while a request is pending; otherwise it returns to the parent screen.
     */
    @Override public void m_7379_() { if (!this.waiting) this.f_96541_.m_91152_(this.parent); }
}
