/*
 * Turns a storm's pursuit of its target through an Overworld-to-Nether portal into a timed strike
 * on both portals. depart records the entered portal and up to 16 qualifying storms in
 * `departing`. arrival, on the Nether side within 20 server ticks, picks the closest storm that
 * still qualifies, rolls the configured chance and stores an Attack in `attacks`; it starts the
 * attack at once when FeatureNetwork.present is false, and otherwise ready starts it later. tick
 * advances each attack in its storm's level, shattering the exit frame at IMPACT_TICKS and
 * optionally dissolving the source, and drops attacks whose checks fail. While an attack is live,
 * blocksTransfer and protectedBlock guard its portals.
 */
package com.rensaren.cwsmoptimizations.feature;

import com.rensaren.cwsmoptimizations.StormLookup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetTimePacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.NetherPortalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.WitherStormSegmentEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.ultimatetarget.UltimateTargetManager;

/**
 * Lets a storm that targets a player follow them through an Overworld-to-Nether portal: shortly
 * after the player arrives, the storm strikes through the exit portal and breaks part of its
 * frame, and the source portal may be removed as well.
 */
public final class PortalAmbush {

    /** Ticks from the start of the strike until the exit portal is shattered. */
    public static final int IMPACT_TICKS = 91;
    /** Length of the strike animation in ticks. */
    public static final int DURATION = 120;
    /** Safety cap on a pursuit that never resolves. */
    public static final int TTL = 3600;
    /** Upper bound on portal blocks one side may contain; anything bigger won't be a normal portal. */
    public static final int MAX_PORTAL_BLOCKS = 441;
    public static final int ATTACK_RANGE = 250;
    public static final int MAX_HEIGHT_DIFFERENCE = 192;

    /** One side's portal sheet together with the obsidian frame around it. */
    public record Portal(ServerLevel level, List<BlockPos> blocks, Direction.Axis axis, Vec3 center,
                         Set<BlockPos> protectedPositions, List<BlockPos> frame) {

        /**
         * Large portals, judged by the break pattern's bounds, take part only while LARGE_PORTALS
         * is on; depart, arrival, advance, shatter and dissolve all gate on this.
         */
        public boolean attackAllowed() {
            return FeatureConfig.LARGE_PORTALS.get() || !PortalBreakPattern.bounds(this).large();
        }

        /** Every sheet block is still a portal of the same axis and every frame block is still obsidian. */
        public boolean valid() {
            for (BlockPos pos : blocks) {
                // An unloaded position counts as invalid, so a portal that is partly unloaded is
                // never touched.
                if (!level.m_46805_(pos) || !PortalAmbush.samePortal(level, pos, axis)) {
                    return false;
                }
            }
            for (BlockPos pos : frame) {
                if (!level.m_46805_(pos) || !level.m_8055_(pos).m_60713_(Blocks.f_50080_)) {
                    return false;
                }
            }
            // Both loops pass on an empty sheet, so emptiness has to be rejected here.
            return !blocks.isEmpty();
        }

        /**
         * Uses the cut the break pattern selects around the sheet's centre.
         */
        public List<BlockPos> shatter(UUID storm, Vec3 outward) {
            return shatter(storm, outward, PortalBreakPattern.select(this, center));
        }

        /** Breaks the cut out of the frame, clears the sheet and tells nearby clients about the rubble. */
        public List<BlockPos> shatter(UUID storm, Vec3 outward, PortalBreakPattern.Cut cut) {
            List<BlockPos> pieces = cut.blocks();
            Vec3 contact = cut.anchor();
            // Rejects cut pieces outside the frame or repeated pieces; a repeat shows as a smaller
            // set, e.g. [a, b, a] gives a set of 2 against a list of 3. The empty result is what
            // advance treats as a failed strike.
            if (!attackAllowed() || !valid() || pieces.isEmpty() || !frame.containsAll(pieces)
                    || new HashSet<>(pieces).size() != pieces.size()) {
                return List.of();
            }
            // The rubble plan must give exactly one landing per piece, so that index i of landings
            // matches index i of pieces; a short plan aborts before any block changes.
            List<BlockPos> landings = PortalRubble.plan(level, pieces, contact, outward, storm);
            if (landings.size() != pieces.size()) {
                return List.of();
            }
            List<BlockPos> removed = new ArrayList<>();
            // Indices of the pieces actually removed, used to filter landings, lifetimes and paths
            // to match `removed`; if piece 1 of 3 had already changed, kept is [0, 2].
            List<Integer> kept = new ArrayList<>();
            for (int i = 0; i < pieces.size(); i++) {
                BlockPos pos = pieces.get(i);
                // Only obsidian actually removed is reported, with its own landing, lifetime and
                // path. A piece that has already changed is skipped without an error.
                if (level.m_8055_(pos).m_60713_(Blocks.f_50080_)
                        && level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3)) {
                    removed.add(pos);
                    kept.add(i);
                }
            }
            // The sheet is cleared even if no frame piece was removed; only blocks that are still
            // portal blocks of this axis are replaced.
            for (BlockPos pos : blocks) {
                if (PortalAmbush.samePortal(level, pos, axis)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            if (!removed.isEmpty()) {
                // Lifetimes and paths are produced for every landing and indexed like landings,
                // then narrowed through kept.
                List<Integer> lifetimes = PortalRubble.lifetimes(level, landings, level.m_46467_());
                List<PortalShardTrajectory.Snapshot> paths = PortalRubble.takePaths(level);
                FeatureNetwork.PortalShatter packet = new FeatureNetwork.PortalShatter(storm,
                        level.m_46472_().m_135782_(), List.copyOf(removed), contact, outward, level.m_46467_(),
                        kept.stream().map(landings::get).toList(), kept.stream().map(lifetimes::get).toList(),
                        kept.stream().map(paths::get).toList());
                for (ServerPlayer player : level.m_6907_()) {
                    // 16384 is 128 squared, so only players within 128 blocks of the sheet centre
                    // get the packet.
                    if (player.m_20182_().m_82557_(center) <= 16384.0D) {
                        FeatureNetwork.send(player, packet);
                    }
                }
                level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50080_.m_49966_()),
                        contact.f_82479_, contact.f_82480_, contact.f_82481_, 16, 0.8, 1.0, 0.8, 0.15);
                level.m_6263_(null, contact.f_82479_, contact.f_82480_, contact.f_82481_, SoundEvents.f_12555_,
                        SoundSource.HOSTILE, 1.4F, 0.8F);
            }
            // An empty list means nothing was broken, even though the sheet may have been cleared.
            return List.copyOf(removed);
        }

        public void dissolve() {
            dissolve(PortalBreakPattern.select(this, center));
        }

        /** Removes the cut from the frame and clears the sheet without any effects. */
        public void dissolve(PortalBreakPattern.Cut cut) {
            // Same gates as shatter minus the duplicate check and the rubble plan; an empty cut
            // passes containsAll and only clears the sheet.
            if (!attackAllowed() || !valid() || !frame.containsAll(cut.blocks())) {
                return;
            }
            for (BlockPos pos : cut.blocks()) {
                if (level.m_8055_(pos).m_60713_(Blocks.f_50080_)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
            for (BlockPos pos : blocks) {
                if (PortalAmbush.samePortal(level, pos, axis)) {
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                }
            }
        }
    }

    /** A pending or running strike from the source portal through the exit portal. */
    public static final class Attack {
        /**
         * The target's UUID; the player is looked up again each tick rather than held.
         */
        public final UUID player;
        public final Portal source;
        public final Portal exit;
        /**
         * Absolute game time in the source level after which the attack is dropped.
         */
        public final long expires;
        /**
         * Source-level time the strike began; -1 marks a pending attack, which advance, ready and
         * blocksTransfer test with a negative check.
         */
        public long start = -1L;
        /**
         * Exit-level time of the first broadcast, reused so every rebroadcast carries the same
         * start for the exit animation.
         */
        public long exitStart = -1L;
        /**
         * Set once the exit shatters; after that advance only runs out DURATION and pursuit
         * returns null.
         */
        public boolean impacted;
        /** Outward normal of the exit portal, facing the player's side. */
        public Vec3 exitNormal;

        /** The frame pieces to break on each side. */
        public PortalBreakPattern.Cut sourceCut;
        /**
         * Chosen in start; sourceCut may already come from the departure.
         */
        public PortalBreakPattern.Cut exitCut;

        /**
         * Only arrival creates attacks; the timing fields start as pending.
         */
        Attack(UUID player, Portal source, Portal exit, long expires) {
            this.player = player;
            this.source = source;
            this.exit = exit;
            this.expires = expires;
        }
    }

    /**
     * tick is the server's tick count rather than a level time, so arrival can compare it across
     * dimensions; cut is chosen from the player's position with a random seed.
     */
    private record Departure(Portal source, List<UUID> storms, long tick,
                             PortalBreakPattern.Cut cut) {
    }

    /** Player UUID → the portal they just stepped into, awaiting their dimension arrival. */
    private static final Map<UUID, Departure> departing = new HashMap<>();
    /** Storm → its portal attack. */
    private static final Map<WitherStormEntity, Attack> attacks = new WeakHashMap<>();
    /** Chance rolls use a private random source rather than a level's. */
    private static final Random arrivalRandom = new Random();

    /**
     * All state is static; the class is never instantiated.
     */
    private PortalAmbush() {
    }

    /** A nether portal block whose axis is {@code axis}. */
    private static boolean samePortal(ServerLevel level, BlockPos pos, Direction.Axis axis) {
        BlockState state = level.m_8055_(pos);
        return state.m_60713_(Blocks.f_50142_)
                && state.m_61143_(NetherPortalBlock.f_54904_) == axis;
    }

    /** Horizontal and vertical distances are limited separately. */
    public static boolean withinAttackRange(Vec3 storm, Vec3 portal) {
        // Horizontal distance is compared squared to avoid a square root; a limit of 100 compares
        // against 10000.
        Vec3 delta = storm.m_82546_(portal);
        int horizontal = FeatureParameter.PORTAL_HORIZONTAL.get();
        return delta.m_165925_() <= horizontal * horizontal
                && Math.abs(delta.f_82480_) <= FeatureParameter.PORTAL_VERTICAL.get();
    }

    /** The portal that contains the block the player entered, or null. */
    public static Portal findEntered(ServerLevel level, BlockPos entered) {
        // Only an actual portal block in a loaded chunk can start the lookup.
        if (entered == null || !level.m_46805_(entered) || !level.m_8055_(entered).m_60713_(Blocks.f_50142_)) {
            return null;
        }
        Portal portal = find(level, entered);
        // find seeds on the nearest portal block, which may belong to another sheet, so the
        // entered block itself must be in the result.
        return portal != null && portal.blocks.contains(entered) ? portal : null;
    }

    /**
     * The portal {@code near} sits inside or next to, or null if there is no loaded portal sheet
     * of a normal size there.
     */
    public static Portal find(ServerLevel level, BlockPos near) {
        // Seed on an actual portal block near the player - the closest one, not just any.
        BlockPos seed = null;
        // The search covers the 5×5×5 cube around near; ties keep the first block found.
        double best = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.m_121940_(near.m_7918_(-2, -2, -2), near.m_7918_(2, 2, 2))) {
            if (level.m_46805_(p) && level.m_8055_(p).m_60713_(Blocks.f_50142_)) {
                double d = p.m_123331_(near);
                if (d < best) {
                    best = d;
                    // An immutable copy is kept because the position iterator may reuse one
                    // mutable position.
                    seed = p.m_7949_();
                }
            }
        }
        if (seed == null) {
            return null;
        }
        Direction.Axis axis = level.m_8055_(seed).m_61143_(NetherPortalBlock.f_54904_);

        // Flood the whole portal sheet (same axis only - never the perpendicular one we cross).
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> seen = new HashSet<>();
        List<BlockPos> blocks = new ArrayList<>();
        queue.add(seed);
        seen.add(seed);
        double x = 0;
        double y = 0;
        double z = 0;
        while (!queue.isEmpty()) {
            BlockPos p = queue.removeFirst();
            // Any unloaded position met during the flood abandons detection entirely.
            if (!level.m_46805_(p)) {
                return null;
            }
            // Non-portal neighbours are marked seen but not expanded; they form the sheet's
            // boundary.
            if (!samePortal(level, p, axis)) {
                continue;
            }
            // The cap is checked before adding, so a sheet holds at most 441 blocks, 21 × 21.
            if (blocks.size() >= MAX_PORTAL_BLOCKS) {
                return null;   // not a normal portal (a huge mis-detection) - leave it alone
            }
            blocks.add(p);
            // Block centres (+0.5) are summed so their average gives the sheet centre.
            x += p.m_123341_() + 0.5;
            y += p.m_123342_() + 0.5;
            z += p.m_123343_() + 0.5;
            for (Direction d : Direction.values()) {
                // Only grow within the vertical plane of the portal: the wall axis + Y, never the other horizontal.
                if (d.m_122434_() == axis || d.m_122434_() == Direction.Axis.Y) {
                    BlockPos n = p.m_121945_(d);
                    if (seen.add(n)) {
                        queue.addLast(n);
                    }
                }
            }
        }

        int minAlong = Integer.MAX_VALUE;
        int maxAlong = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        for (BlockPos p : blocks) {
            int along = axis == Direction.Axis.X ? p.m_123341_() : p.m_123343_();
            minAlong = Math.min(minAlong, along);
            maxAlong = Math.max(maxAlong, along);
            minY = Math.min(minY, p.m_123342_());
            maxY = Math.max(maxY, p.m_123342_());
        }
        // Spans are max minus min, so 21 or more means at least 22 blocks; a 2-wide, 3-tall sheet
        // spans 1 and 2.
        if (maxAlong - minAlong >= 21 || maxY - minY >= 21) {
            return null;
        }

        // Collect the obsidian ring around the sheet; sheet and frame are both protected
        // while an attack on this portal is pending.
        List<BlockPos> frame = new ArrayList<>();
        Set<BlockPos> protectedPositions = new HashSet<>(blocks);
        // Walks the bounding rectangle grown by one in the sheet's plane and keeps only its
        // border, corners included; the other horizontal coordinate is fixed at the seed's.
        for (int along = minAlong - 1; along <= maxAlong + 1; along++) {
            for (int py = minY - 1; py <= maxY + 1; py++) {
                if (along <= minAlong - 1 || along >= maxAlong + 1 || py <= minY - 1 || py >= maxY + 1) {
                    BlockPos p = axis == Direction.Axis.X
                            ? new BlockPos(along, py, seed.m_123343_())
                            : new BlockPos(seed.m_123341_(), py, along);
                    // An unloaded border position aborts, but a non-obsidian one is simply
                    // skipped, so the frame may have gaps.
                    if (!level.m_46805_(p)) {
                        return null;
                    }
                    if (level.m_8055_(p).m_60713_(Blocks.f_50080_)) {
                        frame.add(p);
                        protectedPositions.add(p);
                    }
                }
            }
        }
        // Immutable copies, since the record hands these collections out directly.
        return new Portal(level, List.copyOf(blocks), axis,
                new Vec3(x / blocks.size(), y / blocks.size(), z / blocks.size()),
                Set.copyOf(protectedPositions), List.copyOf(frame));
    }

    public static boolean eligible(WitherStormEntity storm) {
        // A storm without a target manager is never eligible, as the final map falls back to
        // false.
        return storm.m_6084_() && !storm.m_213877_() && storm.isAddedToWorld()
                && storm.getPhase() >= FeatureParameter.PORTAL_PHASE.get()
                && !(storm instanceof WitherStormSegmentEntity)
                && !storm.isDeadOrPlayingDead()
                && storm.m_9236_().m_46469_().m_46207_(FeatureSettings.PORTALS)
                && storm.getUltimateTargetManager()
                .map(m -> !m.isDistracted()).orElse(false);
    }

    public static boolean allowedMode(ServerPlayer player) {
        // Spectators never qualify; with PORTAL_SURVIVAL_ONLY at 0 every other mode does,
        // otherwise only survival and adventure.
        if (player.m_5833_()) {
            return false;
        }
        GameType mode = player.f_8941_.m_9290_();
        return FeatureParameter.PORTAL_SURVIVAL_ONLY.get() == 0
                || mode == GameType.SURVIVAL
                || mode == GameType.ADVENTURE;
    }

    public static boolean targetsPlayer(WitherStormEntity storm, ServerPlayer player) {
        // Beyond eligibility, the player must be alive, in the storm's level and be the storm's
        // ultimate target by UUID.
        return eligible(storm) && player.m_6084_() && allowedMode(player)
                && player.m_9236_() == storm.m_9236_()
                && storm.getUltimateTargetManager()
                .map(m -> m.getUltimateTarget() != null
                        && m.getUltimateTarget().m_20148_().equals(player.m_20148_()))
                .orElse(false);
    }

    /** Records the portal the player entered and the storms that may follow them through it. */
    public static void depart(ServerPlayer player, ServerLevel destination) {
        depart(player, destination, player.m_20183_());
    }

    public static void depart(ServerPlayer player, ServerLevel destination, BlockPos entered) {
        // Any earlier departure is dropped first, so a rejected attempt never leaves a stale entry
        // behind.
        departing.remove(player.m_20148_());
        if (player.m_9236_().m_46472_() != Level.f_46428_
                || destination.m_46472_() != Level.f_46429_
                || !allowedMode(player)
                || !player.m_9236_().m_46469_().m_46207_(FeatureSettings.PORTALS)) {
            return;
        }
        ServerLevel level = player.m_284548_();
        // The entered block must be within squared distance 16, four blocks, of the player's
        // current position.
        if (entered == null || entered.m_123331_(player.m_20183_()) > 16.0D) {
            return;
        }
        Portal source = findEntered(level, entered);
        if (source == null || !source.attackAllowed()) {
            return;
        }
        List<UUID> ids = new ArrayList<>();
        // At most 16 storms are recorded; each must target the player, be in range of the source
        // centre and pass the mob-griefing event.
        for (Entity e : StormLookup.get(level)) {
            if (!(e instanceof WitherStormEntity storm)
                    || !targetsPlayer(storm, player)
                    || !withinAttackRange(storm.m_20182_(), source.center)
                    || !ForgeEventFactory.getMobGriefingEvent(level, storm)) {
                continue;
            }
            ids.add(storm.m_20148_());
            if (ids.size() == 16) {
                break;
            }
        }
        if (!ids.isEmpty()) {
            // The source cut is fixed now, from where the player stood when entering.
            departing.put(player.m_20148_(), new Departure(source, List.copyOf(ids),
                    level.m_7654_().m_129921_(),
                    PortalBreakPattern.select(source, player.m_20182_(),
                            ThreadLocalRandom.current().nextLong())));
        }
    }

    /** Clears a predeparture entry that was not actually consumed by a dimension arrival. */
    public static void abortDeparture(UUID player) {
        departing.remove(player);
    }

    public static void arrival(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // Any other dimension change drops the player's departure and all their attacks.
        if (event.getFrom() != Level.f_46428_ || event.getTo() != Level.f_46429_) {
            forget(player.m_20148_());
            return;
        }
        Departure departure = departing.remove(player.m_20148_());
        // The departure is consumed here whether or not an attack follows; it is stale after more
        // than 20 server ticks or if the source has changed since.
        if (departure == null || player.m_9236_().m_46472_() != Level.f_46429_
                || player.f_8924_.m_129921_() - departure.tick > 20L
                || !departure.source.valid() || !departure.source.attackAllowed()) {
            return;
        }
        // The exit is located around the player's arrival position in the Nether.
        Portal exit = find(player.m_284548_(), player.m_20183_());
        if (exit == null
                || !exit.attackAllowed()
                || !exit.level.m_46469_().m_46207_(FeatureSettings.PORTALS)
                || !allowedMode(player)
                || !player.m_6084_()) {
            return;
        }
        WitherStormEntity selected = null;
        double closest = Double.POSITIVE_INFINITY;
        for (UUID id : departure.storms) {
            // Storms are resolved by UUID in the source level, so ones no longer there drop out.
            Entity entity = departure.source.level.m_8791_(id);
            if (entity instanceof WitherStormEntity storm
                    && eligible(storm)
                    && !attacks.containsKey(storm)
                    && targetStillMatches(storm, player.m_20148_())
                    && ForgeEventFactory.getMobGriefingEvent(departure.source.level, storm)
                    && ForgeEventFactory.getMobGriefingEvent(exit.level, storm)) {
                // The closest storm by squared distance to the source centre wins, and it must
                // still be in range; on a tie the earlier one stays.
                double distance = storm.m_20182_().m_82557_(departure.source.center);
                if (withinAttackRange(storm.m_20182_(), departure.source.center) && distance < closest) {
                    closest = distance;
                    selected = storm;
                }
            }
        }
        // The chance is rolled only after a storm is found and while fewer than 16 attacks exist.
        if (selected == null || attackCapacityFull() || !rollChance()) {
            return;
        }
        // The attack expires TTL (3600) ticks after now in source-level time.
        Attack attack = new Attack(player.m_20148_(), departure.source, exit,
                departure.source.level.m_46467_() + TTL);
        attack.sourceCut = departure.cut;
        attacks.put(selected, attack);
        // When present returns true, the attack stays pending until ready is called for the
        // player.
        if (!FeatureNetwork.present(player)) {
            start(selected, attack, player, departure.source.level.m_46467_());
        }
    }

    private static boolean attackCapacityFull() {
        return attacks.size() >= 16;
    }

    /** True if the storm has no ultimate target or still targets this player. */
    private static boolean targetStillMatches(WitherStormEntity storm, UUID player) {
        LivingEntity target = storm.getUltimateTargetManager()
                .map(UltimateTargetManager::getUltimateTarget)
                .orElse(null);
        return target == null || target.m_20148_().equals(player);
    }

    private static boolean rollChance() {
        int chance = FeatureParameter.PORTAL_CHANCE.get();
        // 50 uses nextBoolean, 100 always passes, 0 or less never does; otherwise nextInt(100) <
        // chance, so 30 passes for rolls 0 to 29.
        return chance == 50 ? arrivalRandom.nextBoolean()
                : chance == 100 || (chance > 0 && arrivalRandom.nextInt(100) < chance);
    }

    /** Starts this player's pending attacks whose exit is in the player's current level. */
    public static void ready(ServerPlayer player) {
        for (Map.Entry<WitherStormEntity, Attack> entry : attacks.entrySet()) {
            Attack a = entry.getValue();
            WitherStormEntity storm = entry.getKey();
            // Only pending attacks for this player whose exit is the player's current level are
            // considered.
            if (a.start < 0 && a.player.equals(player.m_20148_()) && player.m_9236_() == a.exit.level) {
                long now = a.source.level.m_46467_();
                // With start still negative, advance only runs its checks, including a full
                // validity scan, and reports whether starting is allowed.
                if (advance(storm, a, player, now)) {
                    start(storm, a, player, now);
                }
            }
        }
    }

    /** The source portal centre the storm should head for, or null. */
    public static Vec3 pursuit(WitherStormEntity storm) {
        Attack a = attacks.get(storm);
        // The attack can remain in the map after this turns null, until tick drops it.
        return a == null || a.impacted || !eligible(storm) || a.source.level.m_46467_() >= a.expires
                ? null
                : a.source.center;
    }

    /** The attack owned by {@code storm}, if any. */
    public static Attack active(WitherStormEntity storm) {
        return attacks.get(storm);
    }

    /** Whether travel through this portal block is blocked because a live attack uses the portal. */
    public static boolean blocksTransfer(ServerLevel level, BlockPos entered) {
        if (entered == null || attacks.isEmpty()) {
            return false;
        }
        for (Map.Entry<WitherStormEntity, Attack> entry : attacks.entrySet()) {
            Attack a = entry.getValue();
            long now = a.source.level.m_46467_();
            // Transfer is blocked while the attack is unexpired and either pending or within
            // DURATION of its start; only sheet blocks count, not frames.
            if (now < a.expires && (a.start < 0 || now - a.start < DURATION)
                    && eligible(entry.getKey())
                    && a.exit.level.m_46469_().m_46207_(FeatureSettings.PORTALS)
                    && ((a.source.level == level && a.source.blocks.contains(entered))
                        || (a.exit.level == level && a.exit.blocks.contains(entered)))) {
                return true;
            }
        }
        return false;
    }

    /** Cheap guard before the per-attack scan in {@link #protectedBlock}. */
    public static boolean hasProtection(Level level) {
        // Client-side levels and levels with the portal rule off are never protected.
        return !attacks.isEmpty() && !level.f_46443_
                && level.m_46469_().m_46207_(FeatureSettings.PORTALS);
    }

    /** Whether {@code pos} belongs to the source portal or frame of an unexpired attack. */
    public static boolean protectedBlock(Level level, BlockPos pos) {
        if (!hasProtection(level)) {
            return false;
        }
        for (Attack a : attacks.values()) {
            // Only the source portal and its frame are protected, and only until expiry, even
            // after impact.
            if (a.source.level == level && a.source.level.m_46467_() < a.expires
                    && a.source.protectedPositions.contains(pos)) {
                return true;
            }
        }
        return false;
    }

    /** A point at 40% of the storm's height. */
    public static Vec3 anchor(WitherStormEntity storm) {
        return storm.m_20182_().m_82520_(0, storm.m_20206_() * 0.4, 0);
    }

    private static void broadcast(WitherStormEntity storm, Attack a, int duration) {
        // Set once, so the exit-side start stays fixed across rebroadcasts.
        if (a.exitStart < 0L) {
            a.exitStart = a.exit.level.m_46467_();
        }
        Vec3 origin = anchor(storm);
        FeatureNetwork.PortalStrike from = new FeatureNetwork.PortalStrike(storm.m_20148_(), a.source.level.m_46472_().m_135782_(),
                origin, a.sourceCut.anchor(), a.start, duration, false);
        // A zero duration always goes out; otherwise the source-side strike is sent only while the
        // storm is within 48 blocks horizontally of the source centre (2304 = 48²). Recipients
        // must be within 512 blocks of the centre or the storm (262144 = 512²).
        if (duration == 0 || storm.m_20182_().m_82546_(a.source.center).m_165925_() <= 2304.0D) {
            for (ServerPlayer p : a.source.level.m_6907_()) {
                if (p.m_20182_().m_82557_(a.source.center) <= 262144.0D
                        || p.m_20280_(storm) <= 262144.0D) {
                    FeatureNetwork.send(p, from);
                }
            }
        }
        // Falls back to +Z when no exit normal has been set yet.
        Vec3 normal = a.exitNormal == null ? new Vec3(0, 0, 1) : a.exitNormal;
        Vec3 contact = a.exitCut.anchor();
        PortalBreakPattern.Bounds bounds = a.exitCut.bounds();
        // The exit beam runs from a quarter block behind the contact point to 5.5 blocks out along
        // the normal, with half the cut's width and height.
        FeatureNetwork.PortalStrike to = new FeatureNetwork.PortalStrike(storm.m_20148_(), a.exit.level.m_46472_().m_135782_(),
                contact.m_82546_(normal.m_82490_(0.25)), contact.m_82549_(normal.m_82490_(5.5)), a.exitStart, duration, true,
                a.exit.center, bounds.width() * 0.5f, bounds.height() * 0.5f);
        for (ServerPlayer p : a.exit.level.m_6907_()) {
            if (p.m_20182_().m_82557_(a.exit.center) <= 16384.0D) {
                // Resync settings and, for clients with the mod, the level time so the
                // client animation lines up with the server.
                FeatureSettings.sync(p);
                if (FeatureNetwork.present(p)) {
                    p.f_8906_.m_9829_(new ClientboundSetTimePacket(a.exit.level.m_46467_(),
                            a.exit.level.m_46468_(),
                            a.exit.level.m_46469_().m_46207_(GameRules.f_46140_)));
                }
                FeatureNetwork.send(p, to);
            }
        }
    }

    private static void start(WitherStormEntity storm, Attack a, ServerPlayer player, long now) {
        // A departure supplies sourceCut; otherwise one is chosen around the source centre.
        if (a.sourceCut == null) {
            a.sourceCut = PortalBreakPattern.select(a.source, a.source.center);
        }
        // The exit cut is chosen from the player's arrival position with a fresh random seed.
        a.exitCut = PortalBreakPattern.select(a.exit, player.m_20182_(),
                ThreadLocalRandom.current().nextLong());
        // The exit normal points towards the side the player stands on.
        a.exitNormal = a.exit.axis == Direction.Axis.X ? new Vec3(0, 0, 1) : new Vec3(1, 0, 0);
        // A negative dot product means the player is on the other side; for an X-axis portal
        // centred at z = 10 and a player at z = 8, the normal becomes (0, 0, -1).
        if (player.m_20182_().m_82546_(a.exit.center).m_82526_(a.exitNormal) < 0.0D) {
            a.exitNormal = a.exitNormal.m_82490_(-1.0D);
        }
        a.start = now;
        broadcast(storm, a, DURATION);
    }

    /** Runs one tick of the attack; returns false once it should be dropped. */
    public static boolean advance(WitherStormEntity storm, Attack a, ServerPlayer player, long now) {
        // Any failed precondition ends the attack; a missing player means they went offline.
        if (!eligible(storm) || now >= a.expires || player == null || !player.m_6084_()
                || !allowedMode(player) || player.m_9236_() != a.exit.level
                || !ForgeEventFactory.getMobGriefingEvent(a.source.level, storm)
                || !ForgeEventFactory.getMobGriefingEvent(a.exit.level, storm)) {
            return false;
        }
        if (!a.exit.level.m_46469_().m_46207_(FeatureSettings.PORTALS)) {
            return false;
        }
        if (a.impacted) {
            // After impact only the animation time matters; expiry and the checks above still
            // apply.
            return now - a.start < DURATION;
        }
        if (!a.source.attackAllowed() || !a.exit.attackAllowed()) {
            return false;
        }
        // Full validity scans run every 10 ticks to limit cost, but always while pending.
        if ((now % 10L == 0L || a.start < 0L) && (!a.source.valid() || !a.exit.valid())) {
            return false;
        }
        if (a.start < 0L) {
            return true;
        }
        // Rebroadcasts at start+20, start+40 and so on; start itself sent the first one.
        if (now > a.start && (now - a.start) % 20L == 0L) {
            broadcast(storm, a, DURATION);
        }
        if (now - a.start >= IMPACT_TICKS) {
            // Validity is rechecked right before breaking because the last periodic scan may be up
            // to 9 ticks old.
            if (!a.source.valid() || !a.exit.valid()) {
                return false;
            }
            // A failed shatter ends the attack without source removal or award.
            if (a.exit.shatter(storm.m_20148_(), a.exitNormal, a.exitCut).isEmpty()) {
                return false;
            }
            if (FeatureParameter.PORTAL_SOURCE_REMOVAL.get() != 0) {
                a.source.dissolve(a.sourceCut);
            }
            a.impacted = true;
            award(player);
        }
        return true;
    }

    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level) || attacks.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<WitherStormEntity, Attack>> iterator = attacks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<WitherStormEntity, Attack> entry = iterator.next();
            WitherStormEntity storm = entry.getKey();
            Attack a = entry.getValue();
            // Each level's tick handles only the storms in that level, so an attack advances once
            // per tick of its storm's level.
            if (storm.m_9236_() != level) {
                continue;
            }
            // Looked up by UUID on the server, so it is null once the player is offline.
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(a.player);
            if (!advance(storm, a, player, level.m_46467_())) {
                // Only started attacks get the zero-duration broadcast; pending ones were never
                // shown.
                if (a.start >= 0) {
                    broadcast(storm, a, 0);
                }
                iterator.remove();
            }
        }
    }

    private static final ResourceLocation PORTAL_ADVANCEMENT =
            new ResourceLocation("cwsmoptimizations", "portal_escape");

    private static void award(ServerPlayer player) {
        if (player == null || !player.m_6084_()) {
            return;
        }
        // A missing advancement is ignored; otherwise every remaining criterion is granted.
        Advancement advancement = player.f_8924_.m_129889_().m_136041_(PORTAL_ADVANCEMENT);
        if (advancement != null) {
            AdvancementProgress progress = player.m_8960_().m_135996_(advancement);
            if (!progress.m_8193_()) {
                for (String criterion : progress.m_8219_()) {
                    player.m_8960_().m_135988_(advancement, criterion);
                }
            }
        }
    }

    public static void forget(UUID player) {
        departing.remove(player);
        // Started attacks get a zero-duration broadcast before removal.
        attacks.entrySet().removeIf(entry -> {
            Attack attack = entry.getValue();
            if (!attack.player.equals(player)) {
                return false;
            }
            if (attack.start >= 0L) {
                broadcast(entry.getKey(), attack, 0);
            }
            return true;
        });
    }

    public static void clear() {
        // Unlike forget, clearing sends no broadcast.
        departing.clear();
        attacks.clear();
    }
}
