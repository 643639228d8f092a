/*
 * Calls two mixin handlers directly through Woven.run with a prepared callback, then reads the
 * return value the handler left in it. While AMULET_LOCALIZATION is on, the amulet handlers take
 * the host's English text and a tracking tag and replace the text with a translated string. The
 * boolean label handler replaces the library's label with a component built from the game's on and
 * off keys.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.Woven;
import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.mixin.AmuletLocalizationMixin;
import com.rensaren.cwsmoptimizations.mixin.CrackersBooleanLocalizationMixin;

import java.nio.file.Files;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** J18: the amulet's text and the host library's ON/OFF labels in the player's language. */
class LocalizedLabelsTest {
	@Test
	void amuletTextIsTranslatedWhileTheOptionIsOn() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		CompoundTag tracking = new CompoundTag();
		tracking.m_128359_("stormName", "Wither Storm");
		tracking.m_128405_("stormDist", -1);
		// With stormDist -1 the missing-distance handler gives "Not nearby". At 12 the number
		// passes through unchanged.
		assertEquals("Not nearby", amulet("cwsm$missingDistance", tracking, "-1"));
		// When stormName is present, the tracked name is left as the host gave it.
		assertEquals("Wither Storm", amulet("cwsm$emptyTracking", tracking, "Wither Storm"));
		tracking.m_128405_("stormDist", 12);
		assertEquals("12", amulet("cwsm$missingDistance", tracking, "12"));
		CompoundTag empty = new CompoundTag();
		// With an empty tag, each of the two English fallbacks becomes its own translated text.
		assertEquals("No nearby Wither Storm", amulet("cwsm$emptyTracking", empty, "No Nearby Wither Storm"));
		assertEquals("Nothing tracked", amulet("cwsm$emptyTracking", empty, "None"));

		FeatureConfig.AMULET_LOCALIZATION.set(false);
		try {
			// With the option off, the host's English comes back untouched; finally turns the
			// option on again.
			assertEquals("No Nearby Wither Storm", amulet("cwsm$emptyTracking", empty, "No Nearby Wither Storm"));
		} finally {
			FeatureConfig.AMULET_LOCALIZATION.set(true);
		}
	}

	@Test
	void booleanLabelsUseTheGameOnAndOffKeys() {
		assertEquals("options.on", label(true).getString());
		assertEquals("options.off", label(false).getString());
	}

	// As the amulet's getDistString or getTrackingName returns the host's English text for id "storm".
	private static String amulet(String handler, CompoundTag tag, String english) {
		// The callback starts out holding the English text, as the host would return it, and the
		// handler may replace it.
		CallbackInfoReturnable<String> ci = new CallbackInfoReturnable<>(handler, true, english);
		Woven.run(AmuletLocalizationMixin.class, handler, "storm", tag, ci);
		return ci.getReturnValue();
	}

	// As the library's row builds the label of its value.
	private static Component label(boolean value) {
		CallbackInfoReturnable<Component> ci = new CallbackInfoReturnable<>("lambda$buildWidget$0", true);
		Woven.run(CrackersBooleanLocalizationMixin.class, "cwsm$localizedLabel", value, ci);
		return ci.getReturnValue();
	}
}
