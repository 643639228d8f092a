/*
 * Applies a reviewed plan in two phases. First, world changes are sent to the server one at a
 * time, each waiting for an options packet that shows its bit at the target. Then local
 * preferences are set and saved, with rollback if that throws. State moves from PREVIEW to
 * APPLYING and then to APPLIED or FAILED, with failure holding the reason key. begin starts the
 * process, receive advances it, tick enforces a ten-second deadline per request and detects
 * disconnects, and abort fails it.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

public final class PresetTransaction {
    public enum State { PREVIEW, APPLYING, APPLIED, FAILED }
    private final Supplier<FeatureNetwork.Options> options;
    private final BooleanSupplier connected;
    private final Consumer<FeatureNetwork.SetOption> sender;
    private State state = State.PREVIEW;
    private PresetPlan plan;
    /**
     * Holds only the world changes, in plan order. completed is the index of the request awaiting
     * confirmation.
     */
    private List<PresetPlan.Change> requests = List.of();
    private int completed;
    private long deadline;
    private String failure;

    public PresetTransaction(Supplier<FeatureNetwork.Options> options,
                             BooleanSupplier connected,
                             Consumer<FeatureNetwork.SetOption> sender) {
        this.options = options;
        this.connected = connected;
        this.sender = sender;
    }

    public State state() { return state; }
    public String failure() { return failure; }
    public int completed() { return completed; }
    public int total() { return requests.size(); }
    /**
     * Returns -1 when no request is outstanding.
     */
    public int waitingId() {
        return state == State.APPLYING && completed < requests.size()
                ? requests.get(completed).worldId() : -1;
    }

    public void begin(PresetPlan reviewed) {
        // A FAILED or APPLIED transaction can begin again. Only an active apply or an unready plan
        // is refused.
        if (state == State.APPLYING || !reviewed.ready()) return;
        plan = reviewed;
        requests = reviewed.changes().stream().filter(PresetPlan.Change::world).toList();
        completed = 0; failure = null; state = State.APPLYING; next();
    }

    private boolean matches(FeatureNetwork.Options current, int id, boolean target) {
        return current != null && ((current.mask() & 1 << id) != 0) == target;
    }
    private void next() {
        if (state != State.APPLYING) return;
        // With no world requests no connection is needed, so a local-only preset applies offline.
        if (!requests.isEmpty() && (!connected.getAsBoolean() || options.get() == null)) { fail("disconnected");
            return; }
        // All world options confirmed: verify them, then apply local preferences and roll back on failure
        if (completed == requests.size()) {
            FeatureNetwork.Options current = options.get();
            // Every world entry of the preset is checked, not only the requested ones. A bit that
            // was already correct but changed meanwhile therefore fails with "changed".
            for (Map.Entry<Integer, Boolean> entry : plan.preset().world.entrySet()) if (!matches(current,entry.getKey(),entry.getValue())) { fail("changed"); return; }
            EnumMap<PresetPreference, Boolean> originals = new EnumMap<>(PresetPreference.class);
            try {
                boolean dirty = false;
                for (Map.Entry<PresetPreference, Boolean> entry : plan.preset().local.entrySet()) {
                    // Values are recorded before being set, so rollback restores each preference
                    // reached before the exception.
                    originals.put(entry.getKey(), entry.getKey().enabled());
                    if (entry.getKey().enabled() != entry.getValue()) { entry.getKey().set(entry.getValue()); dirty = true; }
                }
                // The config is saved only when at least one preference actually changed.
                if (dirty) FeatureConfig.CLIENT.save(); state=State.APPLIED; }
            catch (RuntimeException exception) { originals.forEach(PresetPreference::set); fail("saveFailed"); }
            return;
        }
        // Operator status is rechecked before each send. options.get() is non-null here because it
        // was checked above.
        if (!options.get().operator()) { fail("operator");
            return; }
        // Each request gets a fresh deadline ten seconds from now.
        deadline = System.nanoTime()+10_000_000_000L; PresetPlan.Change request = requests.get(completed);
        // A send that throws is reported as "disconnected".
        try { sender.accept(new FeatureNetwork.SetOption(request.worldId(), request.enabled())); }
        catch (RuntimeException exception) { fail("disconnected"); }
    }

    public void receive(FeatureNetwork.Options incoming) {
        // Packets are ignored unless a request is outstanding. A packet from a non-operator fails
        // the transaction at once.
        if (state != State.APPLYING || completed >= requests.size()) return;
        if (!incoming.operator()) { fail("operator");
            return; }
        PresetPlan.Change waiting = requests.get(completed);
        // A packet that does not yet show the target bit is ignored while the deadline keeps
        // running. A match moves on to the next request, or to the local phase after the last one.
        if (matches(incoming,waiting.worldId(),waiting.enabled())) { completed++; next(); }
    }
    public void tick(long now) {
        if (state != State.APPLYING) return;
        if (!requests.isEmpty() && !connected.getAsBoolean()) fail("disconnected");
        else if (completed<requests.size()&&now>=deadline) fail("timeout");
    }
    public void abort() { if (state==State.APPLYING) fail("disconnected"); }
    /**
     * Overwrites any earlier reason.
     */
    private void fail(String reason) { failure = reason; state = State.FAILED; }
}
