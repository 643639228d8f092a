/*
 * Shows the changes a preset would make and drives a PresetTransaction that applies them after the
 * user confirms. Until an apply starts or finishes, m_86600_ rebuilds the plan from the parent
 * screen's live options, connection and busy flags, so the list follows the current state. confirm
 * refuses to start if that rebuilt plan differs from the one on screen. Server option packets
 * reach the transaction through received. After each change, refresh updates button captions and
 * enablement, and publish reports a final outcome to the parent. Rows are 34 pixels tall, and the
 * list scrolls by the index in first.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class PresetConfirmScreen extends Screen {
    public static final int GREEN = 0xFF70DDA3;
    public static final int RED = 0xFFF18A93;
    final FeatureLabScreen parent;
    public final FeaturePreset preset;
    private PresetPlan plan;
    private final PresetTransaction transaction;
    private LabButton apply, cancel, up, down;
    /**
     * bodyTop is fixed, while capacity is the number of 34-pixel rows that fit between bodyTop and
     * bodyBottom, never below 1. first is the index of the topmost visible change.
     */
    private int first, capacity, bodyTop = 82, bodyBottom, x, w;
    /**
     * A message key that replaces the blocker or scope hint. confirm sets it when it finds the
     * plan changed and clears it when applying starts.
     */
    private String notice;

    public PresetConfirmScreen(FeatureLabScreen parent, FeaturePreset preset) {
        super(text("confirm"));
        this.parent = parent;
        this.preset = preset;
        // The transaction reads options and connection through the parent on every step, so it
        // always sees current values. Set-option messages go to the server over the feature
        // channel.
        this.transaction = new PresetTransaction(parent::presetOptions, parent::presetConnected,
                m -> FeatureNetwork.CHANNEL.sendToServer(m));
        this.plan = currentPlan();
    }
    private static Component text(String key, Object... args) {
        return Component.m_237110_("gui.cwsmfeatures.preset." + key,
                args);
    }
    private PresetPlan currentPlan() {
        return PresetPlan.create(preset, parent.presetOptions(), parent.presetConnected(),
                parent.presetBusy());
    }
    public PresetPlan plan() { return plan; }
    public PresetTransaction.State state() { return transaction.state(); }

    @Override protected void m_7856_() {
        w = Math.min(760, f_96543_ - 20); x = (f_96543_ - w) / 2;
        // For example, a height of 300 gives bodyBottom 243 and capacity (243-82)/34 = 4. With 10
        // changes, first is clamped to 0..6, so a stored scroll position survives a resize without
        // running past the end.
        bodyBottom = f_96544_ - 57; capacity = Math.max(1, (bodyBottom - bodyTop) / 34);
        first = Math.max(0, Math.min(first, Math.max(0, plan.changes().size() - capacity)));
        int buttonWidth=(w-30)/2;
        cancel = m_142416_(new LabButton(x + 10, f_96544_ - 27, buttonWidth, 20, text("cancel"),
                LabButton.Style.ACTION,
                b -> m_7379_()));
        apply = m_142416_(new LabButton(x + 20 + buttonWidth, f_96544_ - 27, buttonWidth, 20,
                text("apply"), LabButton.Style.ACTION, b -> confirm()));
        up = m_142416_(new LabButton(x + 10, f_96544_ - 49, 25, 18, Component.m_237113_("↑"),
                LabButton.Style.ACTION, b -> scroll(-1)));
        down = m_142416_(new LabButton(x + 39, f_96544_ - 49, 25, 18, Component.m_237113_("↓"),
                LabButton.Style.ACTION, b -> scroll(1)));
        // refresh must run after the buttons exist, because it returns early while apply is still
        // null.
        refresh();
    }
    /**
     * Uses the same clamp as layout. With 3 changes and a capacity of 4 the upper bound is 0, so
     * scrolling does nothing.
     */
    private void scroll(int delta) {
        first = Math.max(0, Math.min(Math.max(0, plan.changes().size() - capacity),
                first + delta)); refresh();
    }
    public void confirm() {
        // Repeat presses are ignored once applying has started or finished.
        if (transaction.state() == PresetTransaction.State.APPLYING
                || transaction.state() == PresetTransaction.State.APPLIED) return;
        PresetPlan fresh = currentPlan();
        // If live state no longer matches the displayed plan, the new plan is shown and the user
        // must review it again, so nothing unseen is applied. Record equality compares the preset,
        // the change list and the blocker.
        if (!fresh.equals(plan)) { plan = fresh; notice = "reviewChanged"; refresh(); return; }
        // begin can finish at once when there are no world changes, so publish runs immediately to
        // report that result.
        if (!plan.ready()) return; notice = null; transaction.begin(plan); refresh(); publish();
    }
    private void publish() {
        // Only APPLIED and FAILED produce a status. PREVIEW and APPLYING leave the parent's status
        // alone.
        if (transaction.state() == PresetTransaction.State.APPLIED)
            parent.presetStatus(text("applied", preset.title()));
        else if (transaction.state() == PresetTransaction.State.FAILED)
            parent.presetStatus(text("failed"));
    }
    /**
     * An incoming options packet may confirm the request being waited on and advance the
     * transaction.
     */
    public void received(FeatureNetwork.Options incoming) { transaction.receive(incoming); refresh(); publish(); }
    private void refresh() {
        if (apply == null) return; boolean working=state()==PresetTransaction.State.APPLYING,
                done=state()==PresetTransaction.State.APPLIED;
        // The tooltip uses the same fallback as the hint line: a blocker first, otherwise world
        // scope when any world change exists, otherwise local scope.
        apply.m_257544_(Tooltip.m_257550_(plan.blocker()!=null?text("blocked." + plan.blocker()):
                text(plan.worldCount() > 0 ? "worldScope" : "localScope")));
        // Apply is enabled only for a ready plan that is neither applying nor applied. Cancel is
        // disabled while applying, so the screen cannot be left mid-transaction.
        apply.f_93623_ = plan.ready() && !working && !done;
        apply.caption(text(working?"applying":done?"done":"apply")); cancel.f_93623_ =!working;
        cancel.caption(text(done?"back":"cancel")); up.f_93623_=first > 0;
        down.f_93623_ = first + capacity < plan.changes().size();
    }
    @Override public void m_86600_() {
        // The parent is ticked first so its option state is current, then the transaction checks
        // for a disconnect or timeout. Plan rebuilding stops once applying begins, so the reviewed
        // list stays on screen.
        parent.m_86600_(); transaction.tick(System.nanoTime());
        if (state()!=PresetTransaction.State.APPLYING&&state()!=PresetTransaction.State.APPLIED) {
            plan = currentPlan(); first =Math.min(first, Math.max(0, plan.changes().size()-capacity));
        } refresh(); publish();
    }
    @Override public boolean m_6050_(double mx, double my, double delta) {
        // Events outside the list body, or with zero delta, get default handling. A negative delta
        // moves one row down. The method returns false when already at either end, because first
        // did not move.
        if (my < bodyTop || my > bodyBottom || delta == 0)
            return super.m_6050_(mx, my, delta); int before = first; scroll(delta < 0 ? 1 : -1);
        return first != before;
    }
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280024_(0, 0, f_96543_, f_96544_, 0xFF0F1018, 0xFF171320); g.m_280509_(x, 8, x + w, f_96544_ - 7, 0xFF14131E);
        g.m_280509_(x, 8, x + w, 9, 0xFF8C68B0);
        // The title switches to doneTitle once the preset is applied. All header text is trimmed
        // to w-24 so it fits inside the panel margins.
        g.m_280488_(f_96547_, f_96547_.m_92834_(text(state()==PresetTransaction.State.APPLIED?"doneTitle":"confirm").getString(), w-24), x + 12, 17, 0xFFEEE2FA);
        g.m_280488_(f_96547_, f_96547_.m_92834_(preset.title().getString(), w - 24), x + 12, 33, 0xFFC29EE4);
        g.m_280430_(f_96547_, text("plus", plan.enabledCount()), x + 12, 49, GREEN);
        Component plus = text("plus", plan.enabledCount());
        // The minus count equals total changes minus enabled ones; for example, 5 changes with 3
        // enabled shows plus 3 and minus 2. It is placed 10 pixels after the measured width of the
        // plus text.
        g.m_280430_(f_96547_, text("minus", plan.changes().size() - plan.enabledCount()), x + 22 + f_96547_.m_92852_(plus), 49, RED);
        // Hint priority is: failure reason, then notice, then blocker, then scope.
        Component hint = state()==PresetTransaction.State.FAILED
                ? text("error." + transaction.failure()) : notice != null ? text(notice)
                : plan.blocker() != null ? text("blocked." + plan.blocker())
                : text(plan.worldCount() > 0 ? "worldScope" : "localScope");
        g.m_280488_(f_96547_, f_96547_.m_92834_(hint.getString(), w - 24), x + 12, 65,
                state() == PresetTransaction.State.FAILED ? RED : 0xFFA99AB8);
        // Only rows from first up to capacity rows, or to the end of the list, are drawn.
        for (int i=first,y=bodyTop;i<Math.min(plan.changes().size(),first+capacity);i++,y+=34) {
            PresetPlan.Change change = plan.changes().get(i);
            int accent=change.enabled()?GREEN:RED; g.m_280509_(x+10,y,x+w-10,y+30,change.enabled()?0xFF192A26:0xFF2B1D26);
            g.m_280509_(x+10,y,x+12,y+30,accent); g.m_280488_(f_96547_,change.enabled()?"+":"−",x+18,y+6,accent);
            // The label's width is limited to leave room for the right-aligned on/off text.
            int stateWidth=f_96547_.m_92852_(text(change.enabled()?"on":"off")); g.m_280488_(f_96547_,
                    f_96547_.m_92834_(change.label().getString(),w-60-stateWidth),x+32,y+5,0xFFEEE6F3);
            g.m_280430_(f_96547_,text(change.world()?"world":"client"),x+32,y+17,0xFFA697AE);
            g.m_280430_(f_96547_,text(change.enabled()?"on":"off"),x+w-20-stateWidth,y+6,accent);
        }
        // An empty list reads "awaiting" when blocked, because world changes are only listed once
        // options are known and a connection exists.
        if (plan.changes().isEmpty()) g.m_280430_(f_96547_,text(plan.ready()?"unchanged":"awaiting"),x+12,bodyTop+10,0xFFA99AB8);
        // While applying, the footer shows request progress. Otherwise it shows the 1-based
        // visible range: first 4, capacity 4 and 10 changes give 5–8 of 10, and an empty list
        // gives 0–0 of 0.
        g.m_280430_(f_96547_,state()==PresetTransaction.State.APPLYING ? text("progress", transaction.completed(), transaction.total())
                : text("range", Math.min(first + 1, plan.changes().size()),
                        Math.min(first + capacity, plan.changes().size()), plan.changes().size()), x + 74, f_96544_ - 43, 0xFFAA98B8);
        super.m_88315_(g, mx, my, partial);
    }
    @Override public boolean m_7043_() { return true; }
    /**
     * Leaving is refused while applying, matching the disabled cancel button.
     */
    @Override public void m_7379_() { if(state()!=PresetTransaction.State.APPLYING) f_96541_.m_91152_(parent); }
    /**
     * An in-progress transaction is marked failed with "disconnected". In any other state this
     * does nothing.
     */
    @Override public void m_7861_() { transaction.abort(); }
}
