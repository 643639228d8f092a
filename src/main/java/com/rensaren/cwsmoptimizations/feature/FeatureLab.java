/*
 * Runs the server side of the hallucination feature. The register method wires it and the other
 * feature handlers to Forge events. On each player tick it samples sickness, keeps a per-player
 * Session that schedules and expires a fake item in an empty inventory slot, and sends the
 * resulting FeatureNetwork.State to the client. The touch method handles the client's report that
 * the fake item was touched, checks it against the session, and may hurt the player. Sessions are
 * keyed by player UUID and dropped on logout, clone, dimension change and server stop.
 */
package com.rensaren.cwsmoptimizations.feature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

public final class FeatureLab
{
    public static final GameRules.Key<GameRules.BooleanValue> HALLUCINATIONS =
            GameRules.m_46189_(
                    "cwsmHallucinations",
                    GameRules.Category.PLAYER,
                    GameRules.BooleanValue.m_46250_(true));

    public static final GameRules.Key<GameRules.BooleanValue> TRANSFORMATION =
            GameRules.m_46189_(
                    "cwsmTransformation",
                    GameRules.Category.MOBS,
                    GameRules.BooleanValue.m_46250_(false));

    /**
     * Entries are created lazily by update and removed by logout, clonePlayer, dimension and
     * stopped, so a returning or respawned player always starts with a fresh Session.
     */
    private static final Map<UUID, Session> sessions =
            new HashMap<>();

    private static final Map<WitherStormEntity, FeatureNetwork.Transition> transitions =
            new WeakHashMap<>();

    private static final Random random = new Random();

    public static void register()
    {
        // Settings and the network channel are set up before any listener is added, so handlers
        // never run against an unset FeatureSettings or FeatureNetwork.
        FeatureSettings.initialize();
        FeatureNetwork.register();

        MinecraftForge.EVENT_BUS.addListener(
                EyeClusterAbsorption::tracking);
        MinecraftForge.EVENT_BUS.addListener(
                EventPriority.LOWEST,
                FleshCarryingEndermen::spawn);
        MinecraftForge.EVENT_BUS.addListener(
                FleshEndermanPopulation::tick);
        MinecraftForge.EVENT_BUS.addListener(
                FleshEndermanPopulation::join);
        MinecraftForge.EVENT_BUS.addListener(
                FleshEndermanPopulation::leave);
        MinecraftForge.EVENT_BUS.addListener(
                (ServerStoppedEvent event) ->
                        FleshEndermanPopulation.clear());
        MinecraftForge.EVENT_BUS.addListener(
                (ServerStartedEvent event) ->
                        FeatureDefaults.apply(event.getServer()));
        MinecraftForge.EVENT_BUS.addListener(
                FeatureLab::tick);
        MinecraftForge.EVENT_BUS.addListener(
                CropWithering::tick);
        MinecraftForge.EVENT_BUS.addListener(
                ParrotStormImitation::tick);
        MinecraftForge.EVENT_BUS.addListener(
                PortalAmbush::tick);
        MinecraftForge.EVENT_BUS.addListener(
                PortalRubble::tick);
        MinecraftForge.EVENT_BUS.addListener(
                PortalAmbush::arrival);
        MinecraftForge.EVENT_BUS.addListener(
                (PlayerEvent.Clone event) ->
                        PortalAmbush.forget(event.getEntity().m_20148_()));
        MinecraftForge.EVENT_BUS.addListener(
                (ServerStoppedEvent event) ->
                        PortalAmbush.clear());
        MinecraftForge.EVENT_BUS.addListener(
                FeatureLab::tracking);
        MinecraftForge.EVENT_BUS.addListener(
                (PlayerEvent.PlayerLoggedInEvent event) ->
                {
                    // Only server players get settings, and sync runs before details.
                    if (event.getEntity() instanceof ServerPlayer player)
                    {
                        FeatureSettings.sync(player);
                        FeatureSettings.details(player);
                    }
                });
        MinecraftForge.EVENT_BUS.addListener(
                FeatureLab::logout);
        MinecraftForge.EVENT_BUS.addListener(
                FeatureLab::clonePlayer);
        MinecraftForge.EVENT_BUS.addListener(
                FeatureLab::dimension);
        MinecraftForge.EVENT_BUS.addListener(
                FeatureLab::stopped);
        MinecraftForge.EVENT_BUS.addListener(
                BeamEscape::tick);
        MinecraftForge.EVENT_BUS.addListener(
                BeamEscape::logout);
        MinecraftForge.EVENT_BUS.addListener(
                BeamEscape::clonePlayer);
        MinecraftForge.EVENT_BUS.addListener(
                BeamEscape::dimension);
        MinecraftForge.EVENT_BUS.addListener(
                BeamEscape::stopped);
    }

    /**
     * All five checks must pass, with the config flag tested first so the other calls are skipped
     * when it is off.
     */
    public static boolean enabled(
            ServerPlayer p)
    {
        return FeatureConfig.ALLOW_HALLUCINATIONS.get()
                && p.m_9236_().m_46469_().m_46207_(HALLUCINATIONS)
                && p.m_6084_()
                && !p.m_7500_()
                && !p.m_5833_();
    }

    private static void tick(
            TickEvent.PlayerTickEvent event)
    {
        // Work is limited to the END phase and to server players.
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer p))
        {
            return;
        }

        // Sampling runs on every tick, before the throttle below.
        BowelsCheckpoint.sample(p);

        // The rest runs only when f_19797_ is a multiple of 10 and FeatureNetwork.present reports
        // true for the player. Because 40 is a multiple of 10, settings resync on every fourth
        // gated tick: for example at 40 and 80, but not at 50.
        if (p.f_19797_ % 10 != 0
                || !FeatureNetwork.present(p))
        {
            return;
        }

        if (p.f_19797_ % 40 == 0)
        {
            FeatureSettings.sync(p);
        }

        update(p, false);
    }

    private static void update(
            ServerPlayer p,
            boolean force)
    {
        // The session is kept even when the feature is inactive, so the cooldown in nextItem
        // carries over.
        Session s = sessions.computeIfAbsent(
                p.m_20148_(),
                (UUID ignored) -> new Session());

        SicknessState.Sample sample = SicknessState.sample(p);
        boolean active = enabled(p) && sample.infected();
        long now = p.m_9236_().m_46467_();

        // The current fake item is dropped when the player no longer qualifies, when it has
        // expired, or when something now occupies its slot. ITEM_SEVERITY is a percentage, so a
        // value of 40 requires a severity of at least 0.4. Clearing first lets the block below
        // place a new item in the same call once nextItem has passed.
        if (!active
                || sample.curing()
                || !FeatureConfig.FAKE_ITEMS.get()
                || sample.severity()
                < FeatureParameter.ITEM_SEVERITY.get() / 100.0F
                || now >= s.expires
                || (s.slot >= 0
                && !p.m_150109_().m_8020_(s.slot).m_41619_()))
        {
            s.clearItem();
        }

        // A new item is only scheduled when no slot is held and the cooldown has passed.
        if (active
                && !sample.curing()
                && FeatureConfig.FAKE_ITEMS.get()
                && sample.severity()
                >= FeatureParameter.ITEM_SEVERITY.get() / 100.0F
                && s.slot < 0
                && now >= s.nextItem)
        {
            ArrayList<Integer> empty = new ArrayList<>();

            // Only the 36 main inventory slots can hold a fake item
            for (int i = 0; i < 36; ++i)
            {
                if (p.m_150109_().m_8020_(i).m_41619_())
                {
                    empty.add(i);
                }
            }

            if (!empty.isEmpty())
            {
                s.slot = empty.get(
                        random.nextInt(empty.size()));
                s.token = random.nextLong();

                // A zero token means "no fake item", so never hand it out
                if (s.token == 0L)
                {
                    s.token = 1L;
                }

                // The item variant is drawn from 0 to 3.
                s.item = random.nextInt(4);
                s.expires = now
                        + FeatureParameter.ITEM_LIFETIME.get();
            }

            // The cooldown restarts even when no empty slot was found, so a full inventory waits a
            // whole cycle. For example, with ITEM_COOLDOWN 200 and ITEM_SPREAD 100, the next try
            // comes 200 to 300 ticks later.
            s.nextItem = now
                    + FeatureParameter.ITEM_COOLDOWN.get()
                    + random.nextInt(
                    FeatureParameter.ITEM_SPREAD.get() + 1);
        }

        FeatureNetwork.State state =
                new FeatureNetwork.State(
                        p.m_20148_(),
                        p.m_9236_().m_46472_().m_135782_(),
                        active,
                        sample.curing(),
                        active ? sample.severity() : 0.0F,
                        s.token,
                        s.slot,
                        s.expires,
                        s.item);

        // The state is sent when forced, when it differs from the last one sent, or as a periodic
        // refresh. Since update normally runs only on multiples of 10, that refresh falls on every
        // tenth call.
        if (force
                || !state.equals(s.last)
                || p.f_19797_ % 100 == 0)
        {
            FeatureNetwork.send(p, state);
            s.last = state;
        }
    }

    public static void touch(
            ServerPlayer p,
            FeatureNetwork.Touch message)
    {
        Session s = sessions.get(p.m_20148_());

        // The message must match the session's nonzero token and slot, and the slot must lie in
        // the 0 to 35 range that update uses.
        if (s == null
                || message.token() == 0L
                || message.token() != s.token
                || message.slot() != s.slot
                || s.slot < 0
                || s.slot >= 36)
        {
            return;
        }

        long now = p.m_9236_().m_46467_();
        SicknessState.Sample sample = SicknessState.sample(p);
        // Every condition is checked again at touch time, so a message that arrives after expiry
        // or curing, or after the slot was filled, does no damage.
        boolean valid = enabled(p)
                && FeatureConfig.FAKE_ITEMS.get()
                && now < s.expires
                && sample.infected()
                && !sample.curing()
                && sample.severity()
                >= FeatureParameter.ITEM_SEVERITY.get() / 100.0F
                && p.m_150109_().m_8020_(s.slot).m_41619_();

        // The item is cleared whether or not the touch was valid. The token is reset to zero, so
        // replaying the same message is rejected.
        s.clearItem();

        // The amount is capped at m_21223_() minus 1 and applied only when m_21223_() exceeds 1.
        // For example, with 5 and ITEM_DAMAGE 6, the amount is 4.
        if (valid
                && FeatureConfig.ITEM_DAMAGE.get()
                && p.m_21223_() > 1.0F)
        {
            p.m_6469_(
                    p.m_269291_().m_269425_(),
                    Math.min(
                            p.m_21223_() - 1.0F,
                            FeatureParameter.ITEM_DAMAGE.get()));
        }

        // The update is forced so the client learns at once that the item is gone.
        update(p, true);
    }

    public static void beginTransformation(
            WitherStormEntity storm)
    {
    }

    private static void tracking(
            PlayerEvent.StartTracking event)
    {
    }

    private static void logout(
            PlayerEvent.PlayerLoggedOutEvent event)
    {
        sessions.remove(event.getEntity().m_20148_());
    }

    private static void clonePlayer(
            PlayerEvent.Clone event)
    {
        sessions.remove(event.getEntity().m_20148_());
    }

    private static void dimension(
            PlayerEvent.PlayerChangedDimensionEvent event)
    {
        // A dimension change resets the session and also resyncs settings.
        sessions.remove(event.getEntity().m_20148_());

        if (event.getEntity() instanceof ServerPlayer p)
        {
            FeatureSettings.sync(p);
        }
    }

    private static void stopped(
            ServerStoppedEvent event)
    {
        // Both maps are emptied so no per-player or per-storm state survives into a later server
        // start.
        sessions.clear();
        transitions.clear();
    }

    private FeatureLab()
    {
    }

    // A transition is over once its storm is gone or its duration has elapsed
    private static boolean transitionEnded(
            Map.Entry<WitherStormEntity, FeatureNetwork.Transition> entry)
    {
        return entry.getKey().m_213877_()
                || entry.getKey().m_9236_().m_46467_()
                >= entry.getValue().start()
                + entry.getValue().duration();
    }

    /**
     * Holds one player's fake-item state: slot -1 with token 0 means no item. The nextItem, item
     * and last fields survive clearItem, so the cooldown and the change detection persist.
     */
    private static final class Session
    {
        long token;
        long expires;
        long nextItem;
        int slot = -1;
        int item;
        FeatureNetwork.State last;

        void clearItem()
        {
            token = 0L;
            slot = -1;
            expires = 0L;
        }
    }
}
