/*
 * Withers crops around living Wither Storms at or above CROP_PHASE, at the end of a server level
 * tick, once every CROP_INTERVAL game ticks, and only while the CROPS rule and one vanilla boolean
 * gamerule are both on. Each run makes up to CROP_BUDGET random samples and takes the storms in
 * turn through a per-level cursor. The cursor's counter and random source carry over between runs,
 * so the budget rotates fairly across storms.
 */
package com.rensaren.cwsmoptimizations.feature;

import com.rensaren.cwsmoptimizations.StormLookup;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;

/** Sparse budgeted crop withering near active storms; only the crop block itself is aged back or removed. */
public final class CropWithering
{
    /**
     * Keyed weakly, so a level's cursor can be dropped once nothing else references that level.
     */
    private static final Map<ServerLevel, Cursor> cursors = new WeakHashMap<>();

    private static final class Cursor { int storm; final RandomSource random = RandomSource.m_216327_(); }

    public static void tick(TickEvent.LevelTickEvent event)
    {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        if (level.m_46467_() % FeatureParameter.CROP_INTERVAL.get() != 0 || !level.m_46469_().m_46207_(FeatureSettings.CROPS) || !level.m_46469_().m_46207_(GameRules.f_46132_)) return;
        ArrayList<WitherStormEntity> storms = new ArrayList<>();
        for (Entity entity : StormLookup.get(level)) if (entity instanceof WitherStormEntity storm && storm.m_6084_() && storm.getPhase() >= FeatureParameter.CROP_PHASE.get()) storms.add(storm);
        if (storms.isEmpty()) return;
        Cursor cursor = cursors.computeIfAbsent(level, ignored -> new Cursor());
        int count = storms.size();
        int radius = FeatureParameter.CROP_RADIUS.get();
        int vertical = FeatureParameter.CROP_HEIGHT.get();
        for (int attempt = 0; attempt < FeatureParameter.CROP_BUDGET.get(); attempt++)
        {
            // floorMod keeps the index valid even after the counter wraps negative; with 3 storms
            // and a budget of 5, one run visits storms 0,1,2,0,1 and the next run starts at storm
            // 2.
            WitherStormEntity storm = storms.get(Math.floorMod(cursor.storm++, count));
            if (!storm.m_6084_() || storm.getPhase() < FeatureParameter.CROP_PHASE.get()) continue;
            // nextInt(2r+1) - r gives an offset from -r to r; a radius of 16 draws 0..32 and
            // shifts it to -16..16.
            int x = storm.m_20183_().m_123341_() + cursor.random.m_188503_(radius * 2 + 1) - radius;
            int z = storm.m_20183_().m_123343_() + cursor.random.m_188503_(radius * 2 + 1) - radius;
            // Only loaded chunks are sampled; a null chunk skips the attempt instead of loading
            // one.
            LevelChunk chunk = level.m_7726_().m_7131_(x >> 4, z >> 4);
            if (chunk == null) continue;
            int y = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, x & 15, z & 15) + 1;
            for (int dy = 0; dy >= -1; dy--)
            {
                BlockPos pos = new BlockPos(x, y + dy, z);
                BlockState state = chunk.m_8055_(pos);
                if (!(state.m_60734_() instanceof CropBlock crop)) continue;
                // Compares squared straight-line distance with CROP_HEIGHT squared, so a crop that
                // is found but too far away ends the sample.
                if (storm.m_20275_(x + 0.5D, y + dy + 0.5D, z + 0.5D) > vertical * vertical) break;
                int age = crop.m_52305_(state);
                // A crop at age 5 with a loss of 2 drops to age 3; a crop already at age 0 is
                // removed, with no drops, only when DESTROY_CROPS is on.
                if (age > 0) level.m_7731_(pos, crop.m_52289_(Math.max(0, age - FeatureParameter.CROP_AGE_LOSS.get())), 3);
                else if (level.m_46469_().m_46207_(FeatureSettings.DESTROY_CROPS)) level.m_46961_(pos, false);
                break;
            }
        }
    }

    private CropWithering() {}
}
