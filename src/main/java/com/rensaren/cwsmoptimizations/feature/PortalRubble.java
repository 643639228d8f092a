package com.rensaren.cwsmoptimizations.feature;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;

/**
 * Persists and settles broken-portal debris, placing each shard's block once it is due.
 */
public final class PortalRubble extends SavedData {
    /**
     * Cap on queued shards. plan refuses a whole batch that would pass it, and load restores at
     * most this many saved entries.
     */
    private static final int LIMIT = 4_096;
    private final ServerLevel level;

    /**
     * A generated shard persisted until its landing cell can accept it.
     */
    private record Pending(BlockPos pos, long due, boolean search) {
    }

    /**
     * Kept in insertion order and walked round-robin from nextPending, so removing an entry shifts
     * the later ones down one index.
     */
    private final List<Pending> pending = new ArrayList<>();
    /**
     * Round-robin cursor, not saved. It starts at 0 after load and wraps to 0 whenever it passes
     * the end of the queue.
     */
    private int nextPending;
    private List<PortalShardTrajectory.Snapshot> plannedPaths = List.of();

    /**
     * Returns and clears the trajectories recorded by the last plan.
     * @param level Storage owner; must not be null.
     * @return Immutable snapshots created by the immediately preceding plan.
     */
    public static List<PortalShardTrajectory.Snapshot> takePaths(ServerLevel level) {
        PortalRubble data = get(level);
        // Read and clear: a second call with no new plan in between returns an empty list.
        List<PortalShardTrajectory.Snapshot> paths = data.plannedPaths;
        data.plannedPaths = List.of();
        return paths;
    }

    private PortalRubble(ServerLevel level) {
        this.level = level;
    }

    public static PortalRubble get(ServerLevel level) {
        // Load and save share this data name, so changing it leaves existing saved queues unread.
        return level.m_8895_().m_164861_(tag -> load(level, tag), () -> new PortalRubble(level), "cwsm_portal_rubble");
    }

    /**
     * Checks whether a batch still fits in the pending queue.
     * @param level Persistent debris owner; must not be null.
     * @param count Prospective batch size.
     * @return True when the pending entries plus the batch stay within the limit.
     */
    public static boolean canAccept(ServerLevel level, int count) {
        // Counts every pending entry, due or not. For example, 4,000 queued plus a 100-block frame
        // is refused.
        return get(level).pending.size() + count <= LIMIT;
    }

    private static PortalRubble load(ServerLevel level, CompoundTag tag) {
        PortalRubble data = new PortalRubble(level);
        ListTag list = tag.m_128437_("pending", 10);
        for (int i = 0; i < Math.min(LIMIT, list.size()); i++) {
            CompoundTag entry = list.m_128728_(i);
            BlockPos p = BlockPos.m_122022_(entry.m_128454_("pos"));
            // Entries whose position fails the level check are discarded, not queued.
            if (level.m_46739_(p)) data.pending.add(new Pending(p, entry.m_128454_("due"), entry.m_128471_("search")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Pending p : pending) {
            CompoundTag e = new CompoundTag();
            // Position is packed into one long and due is absolute game time, so a reloaded entry
            // keeps its original deadline.
            e.m_128356_("pos", p.pos.m_121878_());
            e.m_128356_("due", p.due);
            e.m_128379_("search", p.search);
            list.add(e);
        }
        tag.m_128365_("pending", list);
        return tag;
    }

    /**
     * Computes a trajectory and a resting cell for every frame block and queues the placements.
     * @param level Settlement world; must not be null.
     * @param frame Frame cells; they are treated as removed terrain and are not chosen as landings.
     * @param center Portal center.
     * @param outward Portal normal used for the launch direction.
     * @param storm Identity seeding the deterministic launch velocities.
     * @return Immutable final positions in frame order, or empty when the batch does not fit or
     * the frame is empty.
     */
    public static List<BlockPos> plan(ServerLevel level, List<BlockPos> frame, Vec3 center, Vec3 outward, UUID storm) {
        PortalRubble data = get(level);
        // Cleared first, so a refused or empty plan leaves takePaths with nothing to return.
        data.plannedPaths = List.of();
        // Checked before the empty-frame test. The whole batch is queued or none of it is.
        if (!canAccept(level, frame.size())) return List.of();
        ArrayList<PortalShardTrajectory.Snapshot> paths = new ArrayList<>();
        PortalShardTerrain terrain = new PortalShardTerrain(level, frame);
        // Frame cells and every queued cell are reserved, so no landing picks a cell being removed
        // or one already promised to another shard.
        HashSet<BlockPos> reserved = new HashSet<>(frame);
        ArrayList<BlockPos> result = new ArrayList<>();
        ArrayList<Integer> lifetimes = new ArrayList<>();
        ArrayList<Boolean> searches = new ArrayList<>();
        for (Pending pending : data.pending) {
            reserved.add(pending.pos);
        }
        if (frame.isEmpty()) return List.of();
        // The lowest frame cell anchors the fallback search when nothing can rest near the
        // predicted landing.
        BlockPos lowestFrame = frame.stream().min(Comparator.comparingInt(Vec3i::m_123342_)).orElse(frame.get(0));
        for (BlockPos block : frame) {
            // The same storm and frame cell always give the same seed, and so the same launch.
            int seed = storm.hashCode() ^ block.hashCode();
            Vec3 origin = Vec3.m_82512_(block);
            PortalShardTrajectory motion = new PortalShardTrajectory(origin, PortalShardMotion.velocity(block, center, outward, seed), seed, terrain);
            int lifetime = motion.lifetime();
            BlockPos landingPos = BlockPos.m_274446_(motion.position(lifetime));
            BlockPos goal = findRest(level, landingPos, reserved, lowestFrame);
            // A null goal means no resting cell was found. The entry is then resolved later by a
            // search in settle.
            boolean search = goal == null;
            // If the trajectory cannot be aligned to the goal, search again around where it now
            // ends, this time with no fallback.
            if (!search && !motion.align(goal, terrain)) {
                BlockPos contact = BlockPos.m_274446_(motion.position(motion.lifetime()));
                BlockPos retry = findRest(level, contact, reserved, null);
                if (retry != null) {
                    // Rebuilt from the same origin, velocity and seed, so only the goal differs
                    // from the first attempt.
                    motion = new PortalShardTrajectory(origin, PortalShardMotion.velocity(block, center, outward, seed), seed, terrain);
                    goal = retry;
                    search = !motion.align(goal, terrain);
                } else {
                    search = true;
                }
            }
            // With no goal, the frame cell itself is queued as a search entry, so settle looks
            // around it.
            if (goal == null) goal = block;
            if (search) motion.settled = false;
            // Read after alignment so the due tick matches the trajectory stored in paths.
            lifetime = motion.lifetime();
            paths.add(motion.snapshot(origin));
            // Reserve the chosen cell so later shards land elsewhere.
            reserved.add(goal);
            result.add(goal);
            lifetimes.add(lifetime);
            searches.add(search);
        }
        for (int i = 0; i < result.size(); i++) {
            // The delay is the lifetime clamped to 1..40 ticks. For example, 95 gives 40 and 0
            // gives 1.
            int dueTicks = Math.max(1, Math.min(40, lifetimes.get(i)));
            data.pending.add(new Pending(result.get(i), level.m_46467_() + dueTicks, searches.get(i)));
        }
        data.plannedPaths = List.copyOf(paths);
        data.m_77762_();
        return List.copyOf(result);
    }

    /**
     * Returns the ticks from start until each goal's pending entry is due, clamped to 1..40;
     * goals without a pending entry get 40.
     * @param level Contains the corresponding pending entries.
     * @param goals Positions from the immediately preceding plan.
     * @param start Shared event zero for the emitted trajectories.
     * @return One positive tick duration for each requested position.
     */
    public static List<Integer> lifetimes(ServerLevel level, List<BlockPos> goals, long start) {
        ArrayList<Integer> result = new ArrayList<>();
        for (BlockPos goal : goals) {
            // Mirrors plan's due computation. With start equal to plan's game time it returns the
            // same clamped delay. The first matching entry wins.
            int ticks = 40;
            for (Pending p : get(level).pending) {
                if (p.pos.equals(goal)) {
                    ticks = (int) Math.max(1L, Math.min(40L, p.due - start));
                    break;
                }
            }
            result.add(ticks);
        }
        return List.copyOf(result);
    }

    private static boolean free(ServerLevel level, BlockPos pos, Set<BlockPos> reserved) {
        // Reserved cells are rejected before any block state is read.
        if (reserved.contains(pos) || !level.m_46739_(pos) || !level.m_46805_(pos)) return false;
        BlockState state = level.m_8055_(pos);
        return level.m_7702_(pos) == null && state.m_60819_().m_76178_() && (state.m_60795_() || state.m_247087_() || state.m_60713_(Blocks.f_50083_));
    }

    private static boolean supported(ServerLevel level, BlockPos pos, Set<BlockPos> removed) {
        BlockPos below = pos.m_7495_();
        // Cells in removed never count as support, so nothing rests on a frame cell or on another
        // shard's reserved cell.
        return !removed.contains(below) && level.m_46739_(below) && level.m_46805_(below)
                && level.m_8055_(below).m_60783_(level, below, Direction.UP);
    }

    private static BlockPos findRest(ServerLevel level, BlockPos around, Set<BlockPos> reserved, BlockPos fallback) {
        // Shared by all columns. Once spent, every remaining column stops at once, so the first
        // phase tests at most 2,048 cells.
        int budget = 2_048;
        // Rings of Chebyshev radius 0 to 3 hold 1, 8, 16 and 24 columns, so nearer columns win.
        for (int radius = 0; radius <= 3; radius++) {
            for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
                if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                BlockPos col = around.m_7918_(x, 0, z);
                // Each column is scanned top-down from two above. For example, a landing at y 64
                // over ground at 63 tests 66 and 65, then returns 64.
                for (int dy = 2; dy >= -384; dy--) {
                    if (col.m_123342_() + dy < level.m_141937_()) break;
                    if (--budget < 0) break; BlockPos pos = col.m_6630_(dy);
                    if (free(level, pos, reserved) && supported(level, pos, reserved)) return pos;
                }
            }
        }
        // Otherwise try a few cells around the fallback, within a short vertical range.
        if (fallback != null) for (int radius = 0; radius <= 3; radius++) {
            for (int x = -radius; x <= radius; x++) for (int z = -radius; z <= radius; z++) {
                if (Math.max(Math.abs(x), Math.abs(z)) != radius) continue;
                BlockPos col = fallback.m_7918_(x, 0, z);
                // The fallback tests only six heights per column, at most 294 cells, outside the
                // budget.
                for (int dy = 1; dy >= -4; dy--) {
                    BlockPos pos = col.m_6630_(dy);
                    if (level.m_46739_(pos) && level.m_46805_(pos)) {
                        BlockPos below = pos.m_7495_();
                        if (level.m_46805_(below) && free(level, pos, reserved) && supported(level, pos, reserved)) return pos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Settles due rubble at the end of each server level tick.
     * @param event Forge level tick; non-server or start phases are ignored.
     */
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) get(level).settle(level.m_46467_());
    }

    /**
     * Visits up to 64 pending entries round-robin, placing rubble for due entries in loaded
     * chunks; entries that cannot be placed are retried 20 ticks later with a search.
     * @param now Current world game time in server ticks.
     */
    public void settle(long now) {
        if (pending.isEmpty()) return;
        // At most 64 visits and 4 searches per tick bound the cost whatever the queue size.
        int budget = Math.min(64, pending.size());
        int searchBudget = 4;
        boolean changed = false;
        HashSet<BlockPos> reserved = new HashSet<>();
        for (Pending p : pending) reserved.add(p.pos);
        while (!pending.isEmpty() && budget-- > 0) {
            if (nextPending >= pending.size()) nextPending = 0;
            Pending p = pending.get(nextPending);
            // Entries that are not due or fail the level check stay unchanged and are revisited on
            // a later pass.
            if (p.due > now || !level.m_46805_(p.pos)) {
                nextPending++;
                continue;
            }
            // A non-search entry whose cell already holds the rubble block on support is finished
            // without placing again.
            if (!p.search && level.m_8055_(p.pos).m_60713_(Blocks.f_50080_) && supported(level, p.pos, Set.of())) {
                // Removal moves the next entry into this index, so the cursor is not advanced.
                pending.remove(nextPending);
                changed = true;
                continue;
            }
            // The entry's own cell is unreserved so it does not block itself. It is reserved again
            // below if the entry stays queued.
            reserved.remove(p.pos);
            BlockPos target = !p.search && free(level, p.pos, reserved) && supported(level, p.pos, Set.of()) ? p.pos : null;
            // Once the four searches are used, the entry falls through to the retry.
            if (target == null && searchBudget-- > 0) {
                target = findRest(level, p.pos, reserved, null);
            }
            if (target != null && level.m_7731_(target, Blocks.f_50080_.m_49966_(), 3)) {
                pending.remove(nextPending);
                changed = true;
                continue;
            }
            // Retried 20 ticks later as a search, still anchored at its original cell.
            pending.set(nextPending, new Pending(p.pos, now + 20L, true));
            reserved.add(p.pos);
            nextPending++;
            changed = true;
        }
        if (changed) m_77762_();
    }
}
