/*
 * Clears cached tile data when client events make it stale. The mod-bus class registers a resource
 * reload listener that empties the ClusterTileTypes cache. The nested class, on the default Forge
 * bus, empties that cache on logout and tells leaving ClusterTileProvider entities to drop their
 * own per-entity tile cache.
 */
package com.rensaren.cwsmoptimizations.client;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cwsmoptimizations", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClusterTileLifecycle {

    @SubscribeEvent
    public static void reload(RegisterClientReloadListenersEvent event) {
        // Each reload therefore also advances the ClusterTileTypes generation, since clear
        // increments it.
        event.registerReloadListener((ResourceManagerReloadListener) resources -> ClusterTileTypes.clear());
    }

    @Mod.EventBusSubscriber(modid = "cwsmoptimizations", value = Dist.CLIENT)
    public static final class WorldEvents {

        @SubscribeEvent
        public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
            ClusterTileTypes.clear();
        }

        @SubscribeEvent
        public static void leave(EntityLeaveLevelEvent event) {
            // Only entities implementing ClusterTileProvider are affected, and only when the level
            // passes the m_5776_ check.
            if (event.getLevel().m_5776_() && event.getEntity() instanceof ClusterTileProvider provider) {
                provider.cwsm$clearTileCache();
            }
        }
    }
}
