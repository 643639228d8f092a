/*
 * Runs when the client config loads and brings stored settings up to revision 2. A config below
 * revision 1 first gets the full default toggles, intensity and volume. Every config below
 * revision 2 then gets the underglow and idle-mouth changes.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.config.ModConfigEvent;

/** One-time migration of the client feature defaults, tracked by a stored revision that is written only once the migration has completed. */
@Mod.EventBusSubscriber(modid = "cwsmoptimizations", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientFeatureDefaults {
	@SubscribeEvent
	public static void loaded(final ModConfigEvent.Loading event) {
		// Loads of other config specs, and configs already at revision 2 or higher, return
		// untouched.
		if (event.getConfig().getSpec() != FeatureConfig.CLIENT || FeatureConfig.CLIENT_DEFAULTS_REVISION.get() >= 2) return;
		// A revision-1 config skips this block, so user changes to these six settings survive.
		if (FeatureConfig.CLIENT_DEFAULTS_REVISION.get() < 1) {
			FeatureConfig.SOUNDS.set(true);
			FeatureConfig.MOBS.set(true);
			FeatureConfig.VIGNETTE.set(true);
			FeatureConfig.INVENTORY.set(true);
			FeatureConfig.INTENSITY.set(1.0D);
			FeatureConfig.VOLUME.set(0.35D);
		}
		FeatureConfig.MASS_UNDERGLOW.set(false);
		FeatureConfig.PARAMETERS.get(FeatureParameter.LOCAL_IDLE_MOUTH).set(0);
		// The revision is set before saving, so once the save completes a later load exits at the
		// first check.
		FeatureConfig.CLIENT_DEFAULTS_REVISION.set(2);
		FeatureConfig.CLIENT.save();
	}
}
