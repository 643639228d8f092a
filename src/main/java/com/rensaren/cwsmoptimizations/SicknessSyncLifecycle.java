/*
 * On each player dimension change, finds the player's wither sickness tracker and, if it
 * implements SicknessSyncReset, tells it to drop its sync state.
 */
package com.rensaren.cwsmoptimizations;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;

@Mod.EventBusSubscriber(modid = "cwsmoptimizations", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SicknessSyncLifecycle {
	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
		event.getEntity().getCapability(WitherStormModCapabilities.WITHER_SICKNESS_TRACKER)
				.ifPresent(sickness -> {
					// Trackers that do not implement SicknessSyncReset are left alone.
					if (sickness instanceof SicknessSyncReset reset)
						reset.cwsm$invalidateSicknessSync();
				});
	}

	private SicknessSyncLifecycle() {
	}
}
