/*
 * Remembers a spot near the bowels boss so a player can be sent back there instead of to a default
 * position. On ticks divisible by 20, sample stores the boss UUID and the player's block position
 * in persisted data. That happens only when the player is on the ground in the bowels dimension,
 * the fight is under way, the position is safe and the distance lies between the near and far
 * settings. destination checks the record again against the current instance, boss, distance and
 * block safety, returning the given fallback when any check fails.
 */
package com.rensaren.cwsmoptimizations.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import nonamecrackers2.witherstormmod.WitherStormMod;
import nonamecrackers2.witherstormmod.common.capability.WitherStormBowelsManager;
import nonamecrackers2.witherstormmod.common.entity.CommandBlockEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.commandblock.BowelsBossFightStages;
import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;

public final class BowelsCheckpoint {
    private static final String KEY = "cwsmBowelsCheckpoint";

    public static boolean active(CommandBlockEntity boss) {
        // Under way means alive in BOSSFIGHT and either m_21223_ below m_21233_ or a stage other
        // than IDLE.
        return boss != null && boss.m_6084_() && boss.getState() == CommandBlockEntity.State.BOSSFIGHT
            && (boss.m_21223_() < boss.m_21233_() || !boss.getCurrentPhase().equals(BowelsBossFightStages.IDLE));
    }

    public static boolean safe(ServerLevel level, ServerPlayer player, BlockPos pos) {
        // The box from (-1,-1,-1) to (1,2,1) around pos and pos itself are checked before any
        // block state is read.
        if (!level.m_46832_(pos.m_7918_(-1, -1, -1), pos.m_7918_(1, 2, 1))) return false;
        if (!level.m_6857_().m_61937_(pos)) return false;
        BlockState floor = level.m_8055_(pos.m_7495_());
        if (!floor.m_60783_(level, pos.m_7495_(), Direction.UP)) return false;
        // Covers the floor block through two above; the floor must also pass the face check above,
        // and any fluid, tagged or listed block fails.
        for (int y = -1; y <= 2; y++) {
            BlockState state = level.m_8055_(pos.m_6630_(y));
            if (!state.m_60819_().m_76178_() || state.m_204336_(BlockTags.f_13076_)
                || state.m_60713_(Blocks.f_50450_) || state.m_60713_(Blocks.f_50128_)
                || state.m_60713_(Blocks.f_50070_) || state.m_60713_(Blocks.f_50685_)
                || state.m_60713_(Blocks.f_152499_)) return false;
        }
        Vec3 center = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        // Moves the player's box to centre on the block and tests that box with m_45756_.
        AABB occupied = player.m_20191_().m_82383_(center.m_82546_(player.m_20182_()));
        return level.m_45756_(player, occupied);
    }

    private static CompoundTag data(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // The record lives inside the PlayerPersisted compound, which is created here on first
        // use.
        if (!root.m_128441_("PlayerPersisted")) {
            root.m_128365_("PlayerPersisted", new CompoundTag());
        }
        return root.m_128469_("PlayerPersisted");
    }

    public static void sample(ServerPlayer player) {
        if (player.f_19797_ % 20 != 0 || !player.m_6084_() || !player.m_20096_() || player.m_20159_()
            || !player.m_9236_().m_46469_().m_46207_(FeatureSettings.CHECKPOINT)
            || !player.m_9236_().m_46472_().m_135782_().equals(WitherStormMod.bowelsLocation())) return;
        ServerLevel level = player.m_284548_();
        level.getCapability(WitherStormModCapabilities.BOWELS_MANAGER).ifPresent(manager -> {
            WitherStormBowelsManager.BowelsInstance instance = manager.getInstanceFromEntity(player);
            if (instance == null || instance.isCompleted() || instance.getCommandBlockUUID() == null) return;
            if (!(level.m_8791_(instance.getCommandBlockUUID()) instanceof CommandBlockEntity boss) || !active(boss)) return;
            double distance = player.m_20280_(boss);
            // Both bounds are squared to match the squared distance: near 8 and far 32 accept
            // 64..1024.
            if (distance < Math.pow(FeatureParameter.CHECKPOINT_NEAR.get(), 2)
                || distance > Math.pow(FeatureParameter.CHECKPOINT_FAR.get(), 2)) return;
            if (!safe(level, player, player.m_20183_())) return;
            CompoundTag saved = new CompoundTag();
            saved.m_128362_("Boss", boss.m_20148_());
            // Packed into one long; destination unpacks it with m_122022_.
            saved.m_128356_("Pos", player.m_20183_().m_121878_());
            data(player).m_128365_(KEY, saved);
        });
    }

    public static BlockPos destination(ServerPlayer player, ServerLevel bowels,
        WitherStormBowelsManager.BowelsInstance instance, BlockPos fallback) {
        if (!player.m_9236_().m_46469_().m_46207_(FeatureSettings.CHECKPOINT)
            || instance == null || instance.isCompleted() || instance.getCommandBlockUUID() == null) return fallback;
        CompoundTag saved = data(player).m_128469_(KEY);
        // A missing record reads as an empty compound, so it fails here just like a record for
        // another boss.
        if (!saved.m_128403_("Boss") || !saved.m_128342_("Boss").equals(instance.getCommandBlockUUID())) return fallback;
        if (!(bowels.m_8791_(instance.getCommandBlockUUID()) instanceof CommandBlockEntity boss) || !active(boss)) return fallback;
        BlockPos pos = BlockPos.m_122022_(saved.m_128454_("Pos"));
        // Measured from the block centre to where the boss is now, so the distance range is
        // checked again at use time.
        double distance = Vec3.m_82512_(pos).m_82557_(boss.m_20182_());
        return distance < Math.pow(FeatureParameter.CHECKPOINT_NEAR.get(), 2)
            || distance > Math.pow(FeatureParameter.CHECKPOINT_FAR.get(), 2)
            || !safe(bowels, player, pos) ? fallback : pos;
    }

    private BowelsCheckpoint() {}
}
