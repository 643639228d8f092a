/*
 * Checks which block-cluster entities the batcher accepts. Each cluster goes through entityBegin,
 * the private accepting flag is read by reflection, and entityEnd closes the scope before the next
 * call. A plain one-block cluster is accepted only while GPU_BATCHING is on. A cluster that also
 * holds a chest, or that carries a custom name, is refused. The switch is set back to true in a
 * finally block, so a failed assertion cannot leave batching off for later tests.
 */
package com.rensaren.cwsmoptimizations.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;

import java.lang.reflect.Field;
import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;

import nonamecrackers2.witherstormmod.client.entity.ClientBlockClusterEntity;
import nonamecrackers2.witherstormmod.client.renderer.entity.BlockClusterRenderer;

import org.junit.jupiter.api.Test;

/**
 * J30 as far as it runs without a GL context: which cluster draws the batcher takes in. Queuing,
 * instanced flushes and isolate all need GL or LWJGL's native memory.
 */
class ClusterBatchingTest {
    final Minecraft mc = Minecraft.m_91087_();
    final EntityType<ClientBlockClusterEntity> type = new EntityType<>(ClientBlockClusterEntity::new, 1F, 1F);

    @Test
    void onlyAPlainUnnamedClusterIsTakenInWhileBatchingIsOn() throws Exception {
        Start.load(Files.createTempDirectory("cwsm"));
        new Start("Batch");
        // Registers a BlockClusterRenderer for the test entity type before any cluster is built or
        // begun.
        mc.m_91290_().f_114362_.put(type, new BlockClusterRenderer(new EntityRendererProvider.Context()));
        ClientBlockClusterEntity plain = cluster(), tile = cluster(), named = cluster();
        // The chest placed above the base block is the only thing that sets this cluster apart
        // from the plain one.
        tile.addBlock(new ChestBlock().m_49966_(), new BlockPos(0, 1, 0));
        named.setCustomName("Jeb");
        assertTrue(begins(plain));
        assertFalse(begins(tile));
        assertFalse(begins(named));
        FeatureConfig.GPU_BATCHING.set(false);
        try {
            assertFalse(begins(plain));
        } finally {
            FeatureConfig.GPU_BATCHING.set(true);
        }
    }

    /**
     * Every cluster starts with one block at the origin, so the three test clusters differ only in
     * what the test adds afterwards.
     */
    ClientBlockClusterEntity cluster() {
        ClientBlockClusterEntity cluster = new ClientBlockClusterEntity(type, mc.f_91073_);
        cluster.addBlock(Blocks.f_50080_.m_49966_(), new BlockPos(0, 0, 0));
        return cluster;
    }

    // As the cluster renderer's dispatch calls it around one entity; true when the batcher takes it in.
    boolean begins(ClientBlockClusterEntity cluster) throws ReflectiveOperationException {
        ClusterBatcher.INSTANCE.entityBegin(cluster, mc.m_91269_().m_110104_());
        // accepting has no accessor, so it is read by reflection while the begin scope is still
        // open. entityEnd must follow so the batcher is ready for the next cluster.
        Field accepting = ClusterBatcher.class.getDeclaredField("accepting");
        accepting.setAccessible(true);
        boolean taken = accepting.getBoolean(ClusterBatcher.INSTANCE);
        ClusterBatcher.INSTANCE.entityEnd();
        return taken;
    }
}
