/*
 * Keeps a short list of shard groups created from portal-shatter packets and draws them each
 * frame. A received packet is first checked for bounds and consistency. It is then turned into one
 * trajectory per unique block, using server paths, landings and lifetimes when they are given, and
 * only visible, settled pieces are kept. render takes pieces away once their group expires, and
 * draws each remaining piece as a scaled, rotated block model at its trajectory position for the
 * current age. groups is shared, unsynchronized static state between receive, render and clear.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.rensaren.cwsmoptimizations.feature.FeatureNetwork;
import com.rensaren.cwsmoptimizations.feature.PortalShardMotion;
import com.rensaren.cwsmoptimizations.feature.PortalShardTerrain;
import com.rensaren.cwsmoptimizations.feature.PortalShardTrajectory;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.model.data.ModelData;

import org.joml.Quaternionf;

/** Client-side rendering of the fragments flying off a shattered portal. */
public final class PortalShards {
    /**
     * landing is null when the packet carries no landings, and lifetime is in ticks.
     */
    private record Piece(PortalShardTrajectory motion, BlockPos landing, int lifetime) {}
    private record Group(FeatureNetwork.PortalShatter packet, List<Piece> pieces, int lifetime) {}

    /**
     * Ordered from oldest to newest, so eviction removes from the front.
     */
    private static final Deque<Group> groups = new ArrayDeque<>();

    private static boolean finite(Vec3 value) {
        return Double.isFinite(value.f_82479_) && Double.isFinite(value.f_82480_)
                && Double.isFinite(value.f_82481_);
    }

    public static void receive(FeatureNetwork.PortalShatter packet) {
        Minecraft mc = Minecraft.m_91087_();
        // Rejects packets for another dimension, with non-finite vectors, with no blocks or more
        // than 96 of them, or started 240 or more ticks ago by the current level's time.
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().m_135782_().equals(packet.dimension())
                || !finite(packet.center()) || !finite(packet.outward()) || packet.blocks().isEmpty()
                || packet.blocks().size() > 96
                || mc.f_91073_.m_46467_() - packet.start() >= 240) return;
        LinkedHashSet<BlockPos> unique = new LinkedHashSet<>(packet.blocks());
        // Duplicate blocks reject the packet. Each optional list must be empty or match the block
        // count index for index, because index below reads all of them in parallel.
        if (unique.size() != packet.blocks().size()
                || (!packet.landings().isEmpty() && packet.landings().size() != unique.size())
                || (!packet.lifetimes().isEmpty() && packet.lifetimes().size() != unique.size())
                || (!packet.paths().isEmpty() && packet.paths().size() != unique.size())) return;
        // Ignores an exact repeat of a group already held, with the same storm, start and
        // dimension.
        if (groups.stream().anyMatch(group -> group.packet.storm().equals(packet.storm())
                && group.packet.start() == packet.start()
                && group.packet.dimension().equals(packet.dimension()))) return;
        // Every landing and every fragment must lie within the distance limits around the center,
        // or the whole packet is dropped.
        for (BlockPos landing : packet.landings()) {
            if (Vec3.m_82512_(landing).m_82546_(packet.center()).m_165925_() > 64.0 * 64.0
                    || Math.abs(landing.m_123342_() - packet.center().f_82480_) > 1024.0) return;
        }
        for (BlockPos fragment : unique)
            if (Vec3.m_82512_(fragment).m_82557_(packet.center()) > 48.0 * 48.0) return;

        PortalShardTerrain terrain = new PortalShardTerrain(mc.f_91073_, unique);
        int index = 0;
        ArrayList<Piece> visible = new ArrayList<>();
        for (BlockPos original : unique) {
            // Mixing the storm hash with the block hash gives each block a variant that repeats
            // across clients for the same storm.
            int variant = packet.storm().hashCode() ^ original.hashCode();
            Vec3 start = Vec3.m_82512_(original);
            PortalShardTrajectory motion = packet.paths().isEmpty()
                    ? new PortalShardTrajectory(start, PortalShardMotion.velocity(
                            original, packet.center(), packet.outward(), variant), variant, terrain)
                    : new PortalShardTrajectory(start, packet.paths().get(index));
            BlockPos landing = packet.landings().isEmpty() ? null : packet.landings().get(index);
            // Alignment toward the landing is only done for locally computed paths, because server
            // paths are used as given.
            if (landing != null && packet.paths().isEmpty()) motion.align(landing, terrain);
            int lifetime = packet.lifetimes().isEmpty()
                    ? motion.lifetime() : packet.lifetimes().get(index);
            index++;
            if (motion.visible && motion.settled) visible.add(new Piece(motion, landing, lifetime));
        }
        // Unlike the check above, this ignores dimension, so a group with the same storm and start
        // is replaced.
        groups.removeIf(group -> group.packet.storm().equals(packet.storm())
                && group.packet.start() == packet.start());
        if (visible.isEmpty()) return;
        // Evicts oldest groups until there are fewer than four groups and the new pieces fit in a
        // total of 192. The deque may end up empty.
        while (!groups.isEmpty() && (groups.size() >= 4
                || groups.stream().mapToInt(group -> group.pieces.size()).sum()
                        + visible.size() > 192)) groups.removeFirst();
        // The group expires with its longest-lived piece.
        groups.addLast(new Group(packet, List.copyOf(visible),
                visible.stream().mapToInt(Piece::lifetime).max().orElse(240)));
    }

    public static void render(RenderLevelStageEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || groups.isEmpty()) return;
        // Groups are dropped 30 ticks after their lifetime, or as soon as the level's dimension
        // differs.
        groups.removeIf(group -> !mc.f_91073_.m_46472_().m_135782_().equals(group.packet.dimension())
                || mc.f_91073_.m_46467_() - group.packet.start() >= group.lifetime + 30);
        if (!VisualFeaturePolicy.known(mc.f_91073_)) return;
        // When the policy disables this feature, every group is discarded rather than just hidden.
        if (!VisualFeaturePolicy.enabled(mc.f_91073_, 9)) {
            clear();
            return;
        }
        if (groups.isEmpty()) return;
        PoseStack pose = event.getPoseStack();
        Vec3 camera = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource source = mc.m_91269_().m_110104_();
        RenderType type = RenderType.m_110446_(TextureAtlas.f_118259_);
        VertexConsumer consumer = source.m_6299_(type);
        BlockRenderDispatcher blocks = mc.m_91289_();
        BlockState state = Blocks.f_50080_.m_49966_();
        BakedModel model = blocks.m_110910_(state);
        // Light is sampled once per frame and applied to every shard.
        int light = mc.m_91290_().m_114394_(mc.f_91074_, event.getPartialTick());
        // Reused for all shards, because the rotation call writes into it each time.
        Quaternionf rotation = new Quaternionf();
        for (Group group : groups) {
            float age = elapsed(mc.f_91073_.m_46467_(), group.packet.start(), event.getPartialTick());
            // A start still in the future gives a negative age, and that group is skipped for this
            // frame.
            if (age < 0) continue;
            for (Piece shard : group.pieces) {
                // A piece is hidden once its landing position already holds the shard block state,
                // or 30 ticks after its lifetime.
                if ((shard.landing != null && mc.f_91073_.m_8055_(shard.landing).m_60713_(Blocks.f_50080_))
                        || age >= shard.lifetime + 30) continue;
                Vec3 position = shard.motion.position(age);
                float scale = PortalShardMotion.scale(age);
                if (scale <= 0) continue;
                shard.motion.rotation(age, rotation);
                // A shard whose rotated, scaled bounds overlap a collision shape or reach unloaded
                // positions is skipped for this frame.
                if (!clearOfTerrain(mc.f_91073_, shard.motion.bounds(position, rotation, scale)))
                    continue;
                // The try/finally keeps the pose stack balanced even if rendering throws.
                pose.m_85836_();
                try {
                    pose.m_85837_(position.f_82479_ - camera.f_82479_, position.f_82480_ - camera.f_82480_,
                            position.f_82481_ - camera.f_82481_);
                    pose.m_252781_(rotation);
                    pose.m_85841_(scale, scale, scale);
                    // Shifts the unit-cube model by half a block, so scaling and rotation pivot on
                    // its middle.
                    pose.m_85837_(-0.5, -0.5, -0.5);
                    blocks.m_110937_().renderModel(pose.m_85850_(), consumer, state, model, 1.0F, 1.0F, 1.0F,
                            light, OverlayTexture.f_118083_, ModelData.EMPTY, RenderType.m_110451_());
                } finally {
                    pose.m_85849_();
                }
            }
        }
        // Flushes the shared buffer once, after all shards have been written.
        source.m_109912_(type);
    }

    public static void clear() { groups.clear(); }

    /**
     * Age in ticks including the partial frame. For example, time 1000, start 990 and partial 0.25
     * give 10.25.
     */
    public static float elapsed(long serverTime, long start, float partialTick) {
        return serverTime - start + partialTick;
    }

    /** Whether the slightly inflated bounds are loaded and free of any block collision shape. */
    public static boolean clearOfTerrain(Level level, AABB bounds) {
        // The tiny inflation makes shapes that only touch the bounds count as overlapping.
        AABB box = bounds.m_82406_(1.0e-5);
        if (!level.m_46805_(BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_))
                || !level.m_46805_(BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_)))
            return false;
        for (VoxelShape shape : level.m_186434_(null, box))
            for (AABB solid : shape.m_83299_()) if (box.m_82381_(solid)) return false;
        return true;
    }

    private PortalShards() { }
}
