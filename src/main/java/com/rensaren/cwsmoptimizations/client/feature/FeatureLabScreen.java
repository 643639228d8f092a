/*
 * Builds a scrollable settings screen whose rows come from the selected category: world switches,
 * personal switches, client config switches, preset cards and numeric tuning parameters. m_7856_
 * rebuilds the row list, then creates widgets only for the slice of rows that fits, starting at
 * first. Personal settings are written to the client config at once. World options and server
 * parameters are sent to the server and held as pending until a reply arrives. The static receive,
 * parameters and result handlers apply those replies to the open lab, even while a child screen
 * sits on top of it. Each tick re-requests options every 40 ticks and drops requests still pending
 * after 200 ticks.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

public class FeatureLabScreen extends Screen {
    private final Screen previous;
    /**
     * Category whose rows are listed; expanded holds the categories whose tuning section is open.
     */
    private LabCategory category = LabCategory.PORTALS;
    private final Set<LabCategory> expanded = EnumSet.noneOf(LabCategory.class);
    /**
     * Visible slice of rows: first is inclusive and last is exclusive, and m_7856_ recomputes last
     * each time it builds widgets.
     */
    private int first, last;
    /**
     * Tick counter used to stamp requests for the 200-tick timeout and the 40-tick options poll.
     */
    private int ticks;
    /**
     * Keeps m_7856_ from sending RequestOptions again on every rebuild; later polls come from the
     * tick.
     */
    private boolean requested;
    private LabLayout layout;
    /**
     * Last options reply from the server, or null until one arrives; bit i of mask is the state of
     * WORLD[i].
     */
    private FeatureNetwork.Options options;
    /**
     * Static, so the last parameter values outlive a single screen instance until clear() drops
     * them.
     */
    private static FeatureNetwork.Parameters snapshot;
    /**
     * kind selects widget and height: 0 heading, 1 world or personal switch, 2 parameter, 3 tuning
     * section header, 4–5 and 8–13 single config switches, 6 the idle-mouth parameter, 7 preset
     * card; id is -1 when unused.
     */
    private record Row(int kind, Component label, int id, boolean local, FeatureParameter parameter) {}
    /**
     * World switches keyed by WORLD index, personal switches keyed by LOCAL index; both are
     * rebuilt on every m_7856_.
     */
    private final Map<Integer, LabButton> toggles = new HashMap<>(), localToggles = new HashMap<>();
    /**
     * World option id mapped to the value requested and not yet confirmed; while an id is present
     * its switch stays disabled.
     */
    private final Map<Integer, Boolean> pendingOptions = new HashMap<>();
    private final Map<Integer, Integer> optionSentAt = new HashMap<>();
    private final Map<FeatureParameter, EditBox> fields = new EnumMap<>(FeatureParameter.class);
    private final Map<FeatureParameter, LabButton> saves = new EnumMap<>(FeatureParameter.class), defaults = new EnumMap<>(FeatureParameter.class);
    /**
     * Text the user typed but has not had confirmed; while a draft exists, an incoming snapshot
     * leaves that field alone.
     */
    private final Map<FeatureParameter, String> drafts = new EnumMap<>(FeatureParameter.class);
    /**
     * submitted holds the value sent per server parameter and awaiting a result; sentAt holds the
     * tick it was sent.
     */
    private final Map<FeatureParameter, Integer> submitted = new EnumMap<>(FeatureParameter.class), sentAt = new EnumMap<>(FeatureParameter.class);
    /**
     * Starts empty; render shows the operator hint while the status string is empty.
     */
    private Component status = Component.m_237119_();
    /**
     * Set while snapshot values are written into fields, so the responder does not record them as
     * drafts.
     */
    private boolean applyingSnapshot;
    private List<Row> rows = List.of();
    /**
     * LOCAL[i] is backed by VALUES[i], so the two arrays must stay the same length and order.
     */
    private static final String[] LOCAL = {"sounds", "mobs", "vignette", "items", "amuletLocalization"};
    /**
     * A world index is both its network option id and its bit in the options mask; index 16 is the
     * one read through mask 0x10000.
     */
    private static final String[] WORLD = {"hallucinations", "offhand", "checkpoint", "crops", "destroyCrops", "itemDamage", "tentacles", "parrots", "eyeClusters", "portalTentacles", "fakeItemsAllowed", "hallucinationsAllowed", "fleshEndermen", "largePortalDestruction", "commandBookProtection", "beamEscape", "injuredNoSkulls"};
    private static final ForgeConfigSpec.BooleanValue[] VALUES = {FeatureConfig.SOUNDS, FeatureConfig.MOBS, FeatureConfig.VIGNETTE, FeatureConfig.INVENTORY, FeatureConfig.AMULET_LOCALIZATION};
    private static final ResourceLocation LOGO = new ResourceLocation("witherstormmod", "textures/gui/config/title/title.png");

    public FeatureLabScreen(Screen previous) { super(Component.m_237113_("Feature Lab")); this.previous = previous; }
    protected FeatureLabScreen(Screen previous, String group) { this(previous); category = LabCategory.forGroup(group); expanded.add(category); }
    private static Component label(String key) { return Component.m_237115_("gui.cwsmfeatures." + key); }
    // A few world options use menu-specific labels instead of their option key.
    static Component worldLabel(int id) { return label(id == 13 ? "menu.largePortals" : id == 10 ? "menu.allowFakeItems" : id == 11 ? "menu.allowHallucinations" : WORLD[id]); }
    /**
     * True only with an active connection on which the feature channel is present.
     */
    private boolean connected() { return f_96541_.m_91403_() != null && FeatureNetwork.CHANNEL.isRemotePresent(f_96541_.m_91403_().m_104910_()); }
    /**
     * Personal parameters are always editable; server ones need a connection, a snapshot and
     * operator rights in that snapshot.
     */
    private boolean editable(FeatureParameter p) { return p.local || connected() && snapshot != null && snapshot.operator(); }
    /**
     * Before any snapshot arrives, a server parameter reports its initial value.
     */
    private int current(FeatureParameter p) { return p.local ? p.get() : snapshot == null ? p.initial : snapshot.values()[p.ordinal()]; }
    /**
     * Resets first to 0 because the new category has a different row count.
     */
    public void selectCategory(LabCategory next) { category = next; first = 0; m_232761_(); }
    public void expandTuning() { expanded.add(category); first = 0; m_232761_(); }
    private final Map<PresetPreference, LabButton> compatibilityButtons = new EnumMap<>(PresetPreference.class);
    private LabButton gpuButton, skyCompatButton, massMeshButton, underglowButton, injuryBlendButton, injuredDownButton, dynamicBeamButton;

    /**
     * Headings appear only when f_96544_ is at least 220. The presets category lists only preset
     * cards. Every other category ends with the tuning header, followed by its parameters when
     * expanded.
     */
    private List<Row> categoryRows() {
        var out = new ArrayList<Row>(); boolean headings = f_96544_ >= 220;
        if (category == LabCategory.PRESETS) {
            if (headings) out.add(new Row(0, label("preset.choose"), -1, true, null));
            for (var p : FeaturePreset.values()) out.add(new Row(7, p.title(), p.ordinal(), true, null));
            return out;
        }
        if (headings) out.add(new Row(0, label("menu.worldEffects"), -1, false, null));
        for (int id : category.world) out.add(new Row(1, worldLabel(id), id, false, null));
        if (category.local.length > 0) {
            if (headings) out.add(new Row(0, label("menu.personalEffects"), -1, true, null));
            for (int local : category.local) out.add(new Row(1, label(LOCAL[local]), local, true, null));
        }
        if (category == LabCategory.STORM) {
            out.add(new Row(12, label("badOptimizationsCompatibility"), -1, true, null));
            out.add(new Row(13, label("immediatelyFastClusterBatching"), PresetPreference.IF_CLUSTER.ordinal(), true, null));
            out.add(new Row(13, label("oculusShaderReloadCompatibility"), PresetPreference.OCULUS_RELOAD.ordinal(), true, null));
            out.add(new Row(4, label("gpuBatching"), -1, true, null));
            out.add(new Row(8, label("headInjuryBlend"), -1, true, null));
            out.add(new Row(9, label("injuredHeadDown"), -1, true, null));
            out.add(new Row(10, label("dynamicBeam"), -1, true, null));
        }
        if (category == LabCategory.EXPERIMENTAL) {
            if (headings) out.add(new Row(0, label("menu.personalEffects"), -1, true, null));
            out.add(new Row(11, label("massMesh"), -1, true, null));
            out.add(new Row(5, label("massUnderglow"), -1, true, null));
            out.add(new Row(6, label("parameter.local_idle_mouth"), -1, true, FeatureParameter.LOCAL_IDLE_MOUTH));
        }
        out.add(new Row(3, label("menu.tuning"), -1, false, null));
        if (expanded.contains(category)) {
            // Parameters are filtered by the category's groups. LOCAL_IDLE_MOUTH is skipped
            // because the experimental category already shows it as a kind 6 row.
            String group = ""; for (var p : FeatureParameter.values()) if (category.groups.contains(p.group) && p != FeatureParameter.LOCAL_IDLE_MOUTH) {
                // A subheading is added each time the group changes into beamOverhaul or head, so
                // it appears once per contiguous run of that group.
                if (!group.equals(p.group) && (p.group.equals("beamOverhaul") || p.group.equals("head"))) out.add(new Row(0, label("menu.tuning." + p.group), -1, true, null));
                group = p.group; out.add(new Row(2, label("parameter." + p.key()), -1, p.local, p));
            }
        }
        return out;
    }

    /**
     * Registers the button with m_142416_ and returns it so callers can keep it or change it
     * further.
     */
    private LabButton button(int x, int y, int width, int height, Component text, LabButton.Style style, Button.OnPress action) {
        LabButton b = new LabButton(x, y, width, height, text, style, action); m_142416_(b); return b;
    }

    /**
     * Clears every widget reference first, because all widgets are created again and stale
     * references would be relabelled by refresh.
     */
    @Override protected void m_7856_() {
        compatibilityButtons.clear();
        toggles.clear(); localToggles.clear(); fields.clear(); saves.clear(); defaults.clear(); gpuButton = null; skyCompatButton = null; massMeshButton = null; underglowButton = null; injuryBlendButton = null; injuredDownButton = null; dynamicBeamButton = null;
        // Clamps first to the new row list: with 10 rows and first 15 it becomes 9. With no rows,
        // min gives -1 and max raises it to 0.
        layout = LabLayout.of(f_96543_, f_96544_); rows = categoryRows(); first = Math.max(0, Math.min(first, rows.size() - 1));
        if (layout.sidebar()) {
            // Sidebar buttons share the body height, capped at 28 each: a body height of 200 split
            // over 8 categories gives a 25 step and 21-pixel buttons.
            int y = layout.bodyTop(), step = Math.min(28, layout.bodyHeight() / LabCategory.values().length);
            for (var c : LabCategory.values()) { button(layout.x() + 8, y, 100, step - 4, label("menu.category." + c.key), LabButton.Style.NAV, b -> selectCategory(c)).selected(c == category); y += step; }
        } else {
            // Adding the length before subtracting keeps the modulo non-negative: ordinal 0 of 6
            // categories wraps to (0+6-1)%6 = 5.
            button(layout.x() + 8, 50, 26, 22, Component.m_237113_("‹"), LabButton.Style.ACTION, b -> selectCategory(LabCategory.values()[(category.ordinal() + LabCategory.values().length - 1) % LabCategory.values().length]));
            button(layout.x() + 38, 50, layout.width() - 76, 22, label("menu.category." + category.key), LabButton.Style.NAV, b -> selectCategory(LabCategory.values()[(category.ordinal() + 1) % LabCategory.values().length])).selected(true);
            button(layout.x() + layout.width() - 34, 50, 26, 22, Component.m_237113_("›"), LabButton.Style.ACTION, b -> selectCategory(LabCategory.values()[(category.ordinal() + 1) % LabCategory.values().length]));
        }
        // Adds rows from first until the next one would pass bodyBottom, so last ends as the
        // exclusive end of what was built.
        int y = layout.bodyTop(); last = first;
        while (last < rows.size()) {
            // Single-switch rows take the same height as world toggles.
            var r = rows.get(last); int h = LabLayout.rowHeight(r.kind() == 3 ? 0 : r.kind() == 4 || r.kind() == 5 || r.kind() == 8 || r.kind() == 9 || r.kind() == 10 || r.kind() == 11 || r.kind() == 12 || r.kind() == 13 ? 1 : r.kind());
            if (y + h > layout.bodyBottom()) break;
            if (r.kind() == 1) toggle(r, y);
            else if (r.kind() == 4) { gpuButton = button(layout.contentX(), y, layout.contentWidth(), 36, r.label(), LabButton.Style.TOGGLE, b -> {
                    FeatureConfig.GPU_BATCHING.set(!FeatureConfig.GPU_BATCHING.get());
                    FeatureConfig.CLIENT.save();
                    status = label("saved");
                    refresh();
                });
                gpuButton.m_257544_(Tooltip.m_257550_(label("gpuBatching.info"))); }
            else if (r.kind() == 13) { var preference = PresetPreference.values()[r.id()];
                var b = button(layout.contentX(), y, layout.contentWidth(), 36, r.label(), LabButton.Style.TOGGLE, clicked -> {
                    preference.set(!preference.enabled()); FeatureConfig.CLIENT.save(); status = label("saved"); refresh();
                });
                b.m_257544_(Tooltip.m_257550_(label(preference == PresetPreference.IF_CLUSTER ? "immediatelyFastClusterBatching.info" : "oculusShaderReloadCompatibility.info")));
                compatibilityButtons.put(preference, b); }
            else if (r.kind() == 12) { skyCompatButton = button(layout.contentX(), y, layout.contentWidth(), 36, r.label(), LabButton.Style.TOGGLE, b -> {
                    FeatureConfig.SKY_COMPAT.set(!FeatureConfig.SKY_COMPAT.get());
                    FeatureConfig.CLIENT.save();
                    status = label("saved");
                    refresh();
                });
                skyCompatButton.m_257544_(Tooltip.m_257550_(label("badOptimizationsCompatibility.info"))); }
            else if (r.kind() == 11) { massMeshButton = button(layout.contentX(), y, layout.contentWidth(), 36, r.label(), LabButton.Style.TOGGLE, b -> {
                    FeatureConfig.MASS_MESH.set(!FeatureConfig.MASS_MESH.get());
                    FeatureConfig.CLIENT.save();
                    status = label("saved");
                    refresh();
                });
                massMeshButton.m_257544_(Tooltip.m_257550_(label("massMesh.info"))); }
            else if (r.kind() == 5) { underglowButton = button(layout.contentX(), y, layout.contentWidth(), 36, r.label(), LabButton.Style.TOGGLE, b -> {
                FeatureConfig.MASS_UNDERGLOW.set(!FeatureConfig.MASS_UNDERGLOW.get());
                FeatureConfig.CLIENT.save();
                status = label("saved");
                refresh();});
                underglowButton.m_257544_(Tooltip.m_257550_(label("massUnderglow.info")));}
            else if (r.kind() == 8) { injuryBlendButton = button(layout.contentX(), y, layout.contentWidth(), 36, r.label(), LabButton.Style.TOGGLE, b -> {
                FeatureConfig.HEAD_INJURY_BLEND.set(!FeatureConfig.HEAD_INJURY_BLEND.get());
                // Clears HeadInjuryBlend immediately after the flip and before the save.
                HeadInjuryBlend.clear();
                FeatureConfig.CLIENT.save();
                status = label("saved");
                refresh();});
                injuryBlendButton.m_257544_(Tooltip.m_257550_(label("headInjuryBlend.info")));}
            else if (r.kind() == 9) { injuredDownButton = button(layout.contentX(), y, layout.contentWidth(), 36, r.label(), LabButton.Style.TOGGLE, b -> toggleInjuredDown());
                injuredDownButton.m_257544_(Tooltip.m_257550_(label("injuredHeadDown.info"))); }
            else if (r.kind() == 10) { dynamicBeamButton = button(layout.contentX(), y, layout.contentWidth(), 36, r.label(), LabButton.Style.TOGGLE, b -> {
                FeatureConfig.DYNAMIC_BEAM.set(!FeatureConfig.DYNAMIC_BEAM.get());
                // Clears DynamicTractorBeam immediately after the flip and before the save.
                DynamicTractorBeam.clear();
                FeatureConfig.CLIENT.save();
                status = label("saved");
                refresh();});
                dynamicBeamButton.m_257544_(Tooltip.m_257550_(label("dynamicBeam.info")));}
            else if (r.kind() == 7) { var preset = FeaturePreset.values()[r.id()]; m_142416_(new PresetCard(layout.contentX(), y, layout.contentWidth(), preset, b -> f_96541_.m_91152_(new PresetConfirmScreen(this, preset)))); }
            else if (r.kind() == 2 || r.kind() == 6) parameter(r.parameter(), y);
            else if (r.kind() == 3) button(layout.contentX(), y, layout.contentWidth(), 22, r.label(), LabButton.Style.SECTION, b -> { if (!expanded.remove(category)) expanded.add(category); m_232761_(); }).selected(expanded.contains(category));
            y += h; last++;
        }
        // If not even the first row fits, nothing could ever be shown or scrolled, so this throws.
        if (last == first && first < rows.size()) throw new IllegalStateException("Feature Lab viewport too small");
        int fy = f_96544_ - 45;
        if (first > 0 || last < rows.size()) {
            // Up moves one row. The enabled flag f_93623_ is set from whether rows exist above.
            button(layout.contentX(), fy, 26, 18, Component.m_237113_("↑"), LabButton.Style.ACTION, b -> { first = Math.max(0, first - 1); m_232761_(); }).f_93623_ = first > 0;
            // Down moves a page, the number of visible rows with at least 1, capped at the last
            // index: first 0, last 5 and 12 rows give first 5.
            button(layout.contentX() + 30, fy, 26, 18, Component.m_237113_("↓"), LabButton.Style.ACTION, b -> { first = Math.min(rows.size() - 1, first + Math.max(1, last - first)); m_232761_(); }).f_93623_ = last < rows.size();
        }
        button(layout.x() + layout.width() - 98, f_96544_ - 24, 90, 18, label("menu.back"), LabButton.Style.ACTION, b -> m_7379_());
        // The first build while connected asks for options once; later requests come from the
        // 40-tick poll.
        if (!requested && connected()) { requested = true; FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.RequestOptions()); }
        refresh();
    }

    /**
     * Personal switches write their config value immediately. World switches send SetOption only
     * for an operator who is connected and has no request pending for that id.
     */
    private void toggle(Row row, int y) {
        int id = row.id();
        // World id 16 has no preview, so its switch takes the full width.
        boolean hasPreview = row.local() || id != 16;
        var b = button(layout.contentX(), y, layout.contentWidth() - (hasPreview ? 42 : 0), 36, row.label(), LabButton.Style.TOGGLE, button -> {
            if (row.local()) { VALUES[id].set(!VALUES[id].get()); FeatureConfig.CLIENT.save(); status = label("saved"); refresh(); return; }
            if (options == null || !options.operator() || !connected() || pendingOptions.containsKey(id)) return;
            // Requests the inverse of the current bit: id 3 with mask 0b1000 has the bit set, so
            // false is sent.
            boolean value = (options.mask() & (1 << id)) == 0;
            pendingOptions.put(id, value); optionSentAt.put(id, ticks);
            FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.SetOption(id, value)); status = label("waiting"); refresh();
        });
        b.m_257544_(Tooltip.m_257550_(Component.m_237119_().m_7220_(row.label()).m_130946_("\n").m_7220_(label((row.local() ? LOCAL : WORLD)[id] + ".info"))));
        (row.local() ? localToggles : toggles).put(id, b); if (!hasPreview) return;
        FeaturePreview preview = row.local() ? FeaturePreview.local(id) : FeaturePreview.world(id);
        var photo = new PreviewButton(layout.contentX() + layout.contentWidth() - 36, y, 36, row.label(), preview,
                button -> f_96541_.m_91152_(new FeaturePreviewScreen(this, row.label(), preview)));
        m_142416_(photo);
    }

    /**
     * False until an options reply arrives.
     */
    boolean injuredSkullsEnabled() { return options != null && (options.mask() & 0x10000) != 0; }

    /**
     * If setting or saving throws, the previous value is restored before rethrowing, and the
     * status is left unchanged.
     */
    void enableInjuredDown() {
        boolean before = FeatureConfig.INJURED_HEAD_DOWN.get();
        try { FeatureConfig.INJURED_HEAD_DOWN.set(true); FeatureConfig.CLIENT.save(); }
        catch (RuntimeException ex) { FeatureConfig.INJURED_HEAD_DOWN.set(before); throw ex; }
        status = label("saved"); refresh();
    }

    /**
     * The switch shows on only when the config value and the server bit are both set. If the
     * server bit is off, a click always opens the confirm screen, whatever the local value.
     */
    private void toggleInjuredDown() {
        if (FeatureConfig.INJURED_HEAD_DOWN.get() && injuredSkullsEnabled()) {
            FeatureConfig.INJURED_HEAD_DOWN.set(false); FeatureConfig.CLIENT.save(); status = label("saved"); refresh();
        } else if (injuredSkullsEnabled()) enableInjuredDown();
        else f_96541_.m_91152_(new InjuredHeadConfirmScreen(this));
    }

    /**
     * Returns null for empty, non-numeric, overflowing or out-of-range text; a missing field also
     * lands in the catch and gives null.
     */
    private Integer parsed(FeatureParameter p) { try { int value = Integer.parseInt(fields.get(p).m_94155_()); return p.valid(value) ? value : null; } catch (RuntimeException e) { return null; } }

    private void parameter(FeatureParameter p, int y) {
        int x = layout.contentX(), w = layout.contentWidth();
        // A parameter with range 0 to 1 becomes a single switch. It is stored in saves so update
        // and refresh treat it like any other parameter.
        if (p.min == 0 && p.max == 1) {
            // Sends the opposite of the current value, and does nothing while an earlier value is
            // still awaiting its result.
            var b = button(x, y, w, 40, label("parameter." + p.key()), LabButton.Style.TOGGLE, button -> { if (editable(p) && !submitted.containsKey(p)) submit(p, current(p) == 0 ? 1 : 0); });
            b.m_257544_(Tooltip.m_257550_(Component.m_237119_().m_7220_(label("parameter." + p.key())).m_130946_("\n")
                    .m_7220_(Component.m_237110_("gui.cwsmfeatures.parameter." + p.key() + ".info", p.min, p.max, p.initial)))); saves.put(p, b); return;
        }
        // Splits the width into input, save and default: w = 300 gives inputW 66, saveW min(62,
        // 111) = 62, and defaultW 300-66-62-12 = 160.
        int inputW = Math.min(66, w / 3), saveW = Math.min(62, (w - inputW - 12) / 2), defaultW = w - inputW - saveW - 12;
        var edit = new EditBox(f_96547_, x, y + 21, inputW, 20, label("parameter." + p.key())); edit.m_94199_(6);
        // The filter allows digits only and the length is capped at 6, so negative values cannot
        // be typed. The field starts from the draft, else the current value.
        edit.m_94153_(value -> value.matches("[0-9]*")); edit.m_94144_(drafts.getOrDefault(p, Integer.toString(current(p)))); edit.m_94186_(editable(p)); edit.m_257544_(Tooltip.m_257550_(Component.m_237119_().m_7220_(label("parameter." + p.key())).m_130946_("\n")
                .m_7220_(Component.m_237110_("gui.cwsmfeatures.parameter." + p.key() + ".info", p.min, p.max, p.initial)))); fields.put(p, edit);
        edit.m_94151_(value -> { if (!applyingSnapshot) drafts.put(p, value); update(p); });
        m_142416_(edit);
        saves.put(p, button(x + inputW + 6, y + 21, saveW, 20, label("save"), LabButton.Style.ACTION, button -> { Integer value = parsed(p); if (value != null && editable(p)) submit(p, value); }));
        // Default only rewrites the text; the responder then records it as a draft, and it is
        // saved only with the save button.
        var reset = button(x + inputW + saveW + 12, y + 21, defaultW, 20, label("default"), LabButton.Style.ACTION, button -> edit.m_94144_(Integer.toString(p.initial))); reset.f_93623_ = editable(p); defaults.put(p, reset); update(p);
    }

    /**
     * Personal values apply at once and drop a matching draft. Server values are sent and left
     * pending until result() or the timeout clears them.
     */
    private void submit(FeatureParameter p, int value) { if (!p.valid(value) || !editable(p) || submitted.containsKey(p)) return; if (p.local) { p.setLocal(value); if (Objects.equals(drafts.get(p), Integer.toString(value))) drafts.remove(p); status = label("saved"); } else { submitted.put(p, value); sentAt.put(p, ticks); FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.SetParameter(p.ordinal(), value)); status = label("waiting"); } update(p); }
    /**
     * Switch parameters show pending, on or off. For numeric ones, the text color marks invalid
     * input, and save is enabled only when the value is editable, valid, not pending and different
     * from current.
     */
    private void update(FeatureParameter p) {
        var b = saves.get(p); if (b == null) return;
        if (p.min == 0 && p.max == 1) {
            b.toggle(label("parameter." + p.key()), label(p.local ? "menu.personalEffects" : "menu.worldEffects"),
                    label(submitted.containsKey(p) ? "menu.pending" : current(p) != 0 ? "menu.on" : "menu.off"), current(p) != 0);
            b.f_93623_ = editable(p) && !submitted.containsKey(p); return;
        }
        var f = fields.get(p); if (f == null) return; Integer value = parsed(p);
        f.m_94202_(value == null ? 0xFFE88095 : 0xFFECE7F3); f.m_94186_(editable(p));
        b.f_93623_ = editable(p) && value != null && !submitted.containsKey(p) && value != current(p);
        if (defaults.containsKey(p)) defaults.get(p).f_93623_ = editable(p);
    }

    /**
     * Relabels every live widget from config, options and pending state; the null checks cover
     * buttons whose rows were not built.
     */
    private void refresh() {
        compatibilityButtons.forEach((p, b) -> b.toggle(p.label(), label("menu.personalEffects"),
                label(p.enabled() ? "menu.on" : "menu.off"), p.enabled()));
        if (skyCompatButton != null) skyCompatButton.toggle(label("badOptimizationsCompatibility"), label("menu.personalEffects"), label(FeatureConfig.SKY_COMPAT.get() ? "menu.on" : "menu.off"), FeatureConfig.SKY_COMPAT.get());
        if (massMeshButton != null) massMeshButton.toggle(label("massMesh"), label("menu.personalEffects"), label(FeatureConfig.MASS_MESH.get() ? "menu.on" : "menu.off"), FeatureConfig.MASS_MESH.get());
        if (dynamicBeamButton != null) dynamicBeamButton.toggle(label("dynamicBeam"), label("menu.personalEffects"), label(FeatureConfig.DYNAMIC_BEAM.get()?"menu.on":"menu.off"),FeatureConfig.DYNAMIC_BEAM.get());
        if (injuredDownButton != null) { boolean on = FeatureConfig.INJURED_HEAD_DOWN.get() && injuredSkullsEnabled(); injuredDownButton.toggle(label("injuredHeadDown"), label("menu.personalEffects"), label(on ? "menu.on" : "menu.off"), on); }
        if (injuryBlendButton != null) injuryBlendButton.toggle(label("headInjuryBlend"), label("menu.personalEffects"), label(FeatureConfig.HEAD_INJURY_BLEND.get()?"menu.on":"menu.off"),FeatureConfig.HEAD_INJURY_BLEND.get());
        if (gpuButton != null) gpuButton.toggle(label("gpuBatching"), label("menu.personalEffects"),
                label(FeatureConfig.GPU_BATCHING.get() ? "gpuBatching.auto" : "menu.off"), FeatureConfig.GPU_BATCHING.get());
        if (underglowButton != null) underglowButton.toggle(label("massUnderglow"), label("menu.personalEffects"), label(FeatureConfig.MASS_UNDERGLOW.get()?"menu.on":"menu.off"),FeatureConfig.MASS_UNDERGLOW.get());
        // Before any options reply, a world switch shows unknown and reads as off. It is enabled
        // only for a connected operator with no request pending for that id.
        toggles.forEach((id, b) -> { boolean known = options != null, value = known && (options.mask() & (1 << id)) != 0; b.toggle(worldLabel(id), label(f_96544_ >= 220 ? "menu.blurb." + WORLD[id] : "menu.worldEffects"),
                label(pendingOptions.containsKey(id) ? "menu.pending" : !known ? "menu.unknown" : value ? "menu.on" : "menu.off"), value); b.f_93623_ = connected() && known && options.operator() && !pendingOptions.containsKey(id); });
        localToggles.forEach((id, b) -> b.toggle(label(LOCAL[id]), label(f_96544_ >= 220 ? "menu.blurb." + LOCAL[id] : "menu.personalEffects"), label(VALUES[id].get() ? "menu.on" : "menu.off"), VALUES[id].get()));
        saves.keySet().forEach(this::update);
    }

    FeatureNetwork.Options presetOptions() { return options; }
    boolean presetConnected() { return connected(); }
    /**
     * Busy while any world option or server parameter awaits a reply.
     */
    boolean presetBusy() { return !pendingOptions.isEmpty() || !submitted.isEmpty(); }
    void presetStatus(Component value) { status = value; refresh(); }
    /**
     * Follows the parent of each child screen, so server replies still reach the lab while a
     * preview or confirm screen is open.
     */
    private static FeatureLabScreen activeLab() { var screen = Minecraft.m_91087_().f_91080_; return screen instanceof FeatureLabScreen s ? s : screen instanceof FeaturePreviewScreen preview ? preview.parent : screen instanceof PresetConfirmScreen preset ? preset.parent : screen instanceof InjuredHeadConfirmScreen injured ? injured.parent : null; }
    /**
     * A pending option clears once the mask matches the requested value, and every pending option
     * clears when the user is not an operator. Status changes only if something cleared. Confirm
     * screens also get the reply.
     */
    public static void receive(FeatureNetwork.Options incoming) { var s = activeLab(); if (s != null) { s.options = incoming; int before = s.pendingOptions.size(); s.pendingOptions.entrySet().removeIf(e -> { boolean done = !incoming.operator() || ((incoming.mask() & (1 << e.getKey())) != 0) == e.getValue(); if (done) s.optionSentAt.remove(e.getKey()); return done; }); if (s.pendingOptions.size() < before) s.status = label(incoming.operator() ? "saved" : "readOnly"); s.refresh(); } if (Minecraft.m_91087_().f_91080_ instanceof PresetConfirmScreen preset) preset.received(incoming); if (Minecraft.m_91087_().f_91080_ instanceof InjuredHeadConfirmScreen dependency) dependency.received(incoming); }
    /**
     * The snapshot and FeatureParameter are updated even with no lab open. Field text is replaced
     * only when the field has no draft and m_93696_ is false, and finally resets the flag even if
     * a write throws.
     */
    public static void parameters(FeatureNetwork.Parameters incoming) { snapshot = incoming; FeatureParameter.receive(incoming.values()); var s = activeLab(); if (s != null) { s.applyingSnapshot = true; try { s.fields.forEach((p, f) -> { if (!s.drafts.containsKey(p) && !f.m_93696_()) f.m_94144_(Integer.toString(s.current(p))); }); } finally { s.applyingSnapshot = false; } s.refresh(); } }
    /**
     * Drops results with out-of-range ids or values that differ from the pending one: submitted 5
     * and a result of 4 is ignored. A draft clears only when an accepted value matches it.
     */
    public static void result(FeatureNetwork.ParameterResult result) { var s = activeLab(); if (s == null || result.id() < 0 || result.id() >= FeatureParameter.values().length) return; var p = FeatureParameter.values()[result.id()]; if (!Objects.equals(s.submitted.get(p), result.value())) return; s.submitted.remove(p); s.sentAt.remove(p); s.status = label(result.accepted() ? "saved" : "rejected"); if (result.accepted() && Objects.equals(s.drafts.get(p), Integer.toString(result.value()))) s.drafts.remove(p); s.update(p); }
    public static void clear() { snapshot = null; }

    /**
     * Requests dropped after 200 ticks: one sent at tick 30 clears at tick 230 and sets the
     * timeout status. refresh runs only when something was removed.
     */
    @Override public void m_86600_() {
        fields.values().forEach(EditBox::m_94120_); ticks++;
        if (ticks % 40 == 0 && connected()) FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.RequestOptions());
        if (sentAt.entrySet().removeIf(e -> { if (ticks - e.getValue() < 200) return false; submitted.remove(e.getKey()); status = label("menu.timeout"); return true; })) refresh();
        if (optionSentAt.entrySet().removeIf(e -> { if (ticks - e.getValue() < 200) return false; pendingOptions.remove(e.getKey()); status = label("menu.timeout"); return true; })) refresh();
    }
    /**
     * Scrolling inside the body moves one row at a time. Scrolling down stops once the last row is
     * shown, and returns false at either end.
     */
    @Override public boolean m_6050_(double mx, double my, double delta) { if (delta == 0 || my < layout.bodyTop() || my > layout.bodyBottom()) return super.m_6050_(mx, my, delta); int next = Math.max(0, Math.min(rows.size() - 1, first + (delta < 0 ? 1 : -1))); if (next == first || delta < 0 && last >= rows.size()) return false; first = next; m_232761_(); return true; }

    /**
     * Draws the frame, headings and numeric parameter backgrounds for rows first to last, using
     * the same height mapping as m_7856_; the widgets are drawn last by super.
     */
    @Override public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        g.m_280024_(0, 0, f_96543_, f_96544_, 0xFF0F1018, 0xFF171320);
        for (int x = 0; x < f_96543_; x += 32) g.m_280509_(x, 0, x + 1, f_96544_, 0x092F243D);
        int x = layout.x(), right = x + layout.width();
        g.m_280509_(x + 3, 10, right + 3, f_96544_ - 4, 0x65000000); g.m_280509_(x, 8, right, f_96544_ - 8, 0xFF14131E);
        g.m_280509_(x, 8, right, 9, 0xFF705189); g.m_280509_(x, 8, x + 1, f_96544_ - 8, 0xFF393043); g.m_280509_(right - 1, 8, right, f_96544_ - 8, 0xFF393043);
        g.m_280411_(LOGO, x + 8, 10, 70, 35, 0.0F, 0.0F, 256, 128, 256, 128);
        g.m_280430_(f_96547_, f_96539_, x + 88, 16, 0xFFEDDCFB);
        g.m_280488_(f_96547_, f_96547_.m_92834_(label("menu.subtitle").getString(), layout.width() - 102), x + 88, 31, 0xFF9B8CA8);
        g.m_280509_(x + 8, 49, right - 8, 50, 0xFF393043);
        if (layout.sidebar()) g.m_280509_(x + 115, layout.bodyTop(), x + 116, layout.bodyBottom(), 0xFF33293F);
        int y = layout.bodyTop();
        for (int i = first; i < last; i++) { var r = rows.get(i); int h = LabLayout.rowHeight(r.kind() == 3 ? 0 : r.kind() == 4 || r.kind() == 5 || r.kind() == 8 || r.kind() == 9 || r.kind() == 10 || r.kind() == 11 || r.kind() == 12 || r.kind() == 13 ? 1 : r.kind());
            if (r.kind() == 0) g.m_280488_(f_96547_, f_96547_.m_92834_(r.label().getString(), layout.contentWidth()), layout.contentX() + 2, y + 7, 0xFFB49EC5);
            if (r.kind() == 2 && (r.parameter().min != 0 || r.parameter().max != 1)) { g.m_280509_(layout.contentX(), y, layout.contentX() + layout.contentWidth(), y + 44, 0xFF1B1925); g.m_280488_(f_96547_, f_96547_.m_92834_(r.label().getString(), layout.contentWidth() - 12), layout.contentX() + 6, y + 6, 0xFFE2D7ED); }
            y += h;
        }
        // The thumb spans first to last in proportion: bodyTop 60, span 200, first 4, last 9 of 20
        // rows gives 100 to 150, with a minimum length of 4.
        if (rows.size() > last - first) { int rail = layout.contentX() + layout.contentWidth() + 3, span = layout.bodyHeight(); g.m_280509_(rail, layout.bodyTop(), rail + 2, layout.bodyBottom(), 0xFF302638); int a = layout.bodyTop() + span * first / rows.size(), b = layout.bodyTop() + span * last / rows.size(); g.m_280509_(rail, a, rail + 2, Math.max(a + 4, b), 0xFFAA78CD); }
        if (first > 0 || last < rows.size()) g.m_280430_(f_96547_, Component.m_237110_("gui.cwsmfeatures.menu.range", first + 1, last, rows.size()), layout.contentX() + 64, f_96544_ - 40, 0xFF9584A3);
        // Connection problems, a missing reply and read-only access take priority over the status;
        // the operator hint shows only when the status is empty.
        Component hint = !connected() ? label("serverMissing") : options == null ? label("waiting") : !options.operator() ? label("readOnly") : !status.getString().isEmpty() ? status : label("menu.operatorHint");
        g.m_280488_(f_96547_, f_96547_.m_92834_(hint.getString(), Math.max(20, layout.width() - 120)), x + 10, f_96544_ - 19, 0xFFA999BA);
        super.m_88315_(g, mx, my, partial);
    }
    @Override public boolean m_7043_() { return true; }
    /**
     * Returns to the screen that opened the lab.
     */
    @Override public void m_7379_() { f_96541_.m_91152_(previous); }
}
