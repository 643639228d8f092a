/*
 * Drives the Feature Lab screen with simulated clicks on a client started by the Start helper. It
 * then checks world game rules, client and server config values and the text the screen draws.
 * Widgets are found by the start of their message and clicked one pixel inside their top-left
 * corner. render() paints the current screen into a GuiGraphics and collects the strings drawn.
 * Tests that change config values restore them in finally blocks, and close() clears the screen
 * after each test.
 */
package com.rensaren.cwsmoptimizations.client.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.feature.FeatureConfig;
import com.rensaren.cwsmoptimizations.feature.FeatureLab;
import com.rensaren.cwsmoptimizations.feature.FeatureParameter;
import com.rensaren.cwsmoptimizations.feature.FeatureSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;

import nonamecrackers2.witherstormmod.client.gui.WitherStormModConfigHomeScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J4 the Feature Lab screen, from the host's config home, and J5 the client defaults migration. */
class FeatureLabTest {
	private final Minecraft mc = Minecraft.m_91087_();

	@AfterEach
	void close() {
		mc.m_91152_(null);
	}

	@Test
	void operatorWorksTheLabFromTheHostHome() throws Exception {
		Start s = start(2);
		mc.m_91152_(new WitherStormModConfigHomeScreen(null));
		click("Feature Lab");
		FeatureLabScreen lab = assertInstanceOf(FeatureLabScreen.class, mc.f_91080_);
		// opening asks the server for its options, so the rows show the world's state, in English
		assertEquals("Portal tentacles: On", widget("Portal tentacles").m_6035_().getString());
		assertTrue(render().contains("Tentacles strike through Nether portals"));

		click("Portal tentacles");
		// The toggle turns the overworld's PORTALS rule off, and the row's label follows the new
		// state.
		assertFalse(s.overworld.m_46469_().m_46207_(FeatureSettings.PORTALS));
		assertEquals("Portal tentacles: Off", widget("Portal tentacles").m_6035_().getString());

		click("Sickness");
		click("Hallucination sounds");
		try {
			assertFalse(FeatureConfig.SOUNDS.get());
			// The client option is written to the TOML file, not only held in memory.
			assertTrue(Files.readString(Start.configs.resolve("cwsm-feature-lab-client.toml")).contains("hallucinationSounds = false"));
		} finally {
			// Clicked again in finally to turn the option back on, which the next assertion
			// checks.
			click("Hallucination sounds");
		}
		assertTrue(FeatureConfig.SOUNDS.get());

		click("Portals");
		click("Fine tuning");
		EditBox chance = (EditBox) widget("Ambush chance (%)");
		chance.m_94144_("40");
		try {
			// More than one row can show a Save button, so the one used is matched by sharing the
			// ambush-chance box's y.
			click(mc.f_91080_.m_6702_().stream().map(AbstractWidget.class::cast)
					.filter(w -> w.m_6035_().getString().equals("Save") && w.m_252907_() == chance.m_252907_()).findFirst().orElseThrow());
			assertEquals(40, FeatureParameter.PORTAL_CHANCE.get());
			assertEquals(40, FeatureParameter.PORTAL_CHANCE.visual());
			assertFalse(widget("Save").f_93623_, "the saved value is no longer a change");
			// the result closed the request, so the next edit can be saved
			chance.m_94144_("41");
			assertTrue(widget("Save").f_93623_);
		} finally {
			// Resets the stored parameter to its initial value so later tests start from the
			// default.
			FeatureConfig.PARAMETERS.get(FeatureParameter.PORTAL_CHANCE).set(FeatureParameter.PORTAL_CHANCE.initial);
		}

		// Applying a preset changes both local preferences and server options, so both are
		// snapshotted here; finally writes them back and saves both configs.
		Map<PresetPreference, Boolean> locals = new EnumMap<>(PresetPreference.class);
		for (PresetPreference p : PresetPreference.values()) locals.put(p, p.enabled());
		List<ForgeConfigSpec.BooleanValue> server = List.of(FeatureConfig.ITEM_DAMAGE, FeatureConfig.FAKE_ITEMS, FeatureConfig.ALLOW_HALLUCINATIONS, FeatureConfig.LARGE_PORTALS);
		List<Boolean> before = server.stream().map(ForgeConfigSpec.BooleanValue::get).toList();
		try {
			click("Presets");
			click("Survival friendly");
			PresetConfirmScreen confirm = assertInstanceOf(PresetConfirmScreen.class, mc.f_91080_);
			// The confirmation plan must hold at least one world change before Apply is pressed.
			assertTrue(confirm.plan().worldCount() > 0);
			click("Apply");
			assertEquals(PresetTransaction.State.APPLIED, confirm.state());
			// The preset turns hallucinations, fake items and sounds off and turns checkpoints and
			// amulet localization on.
			assertFalse(s.overworld.m_46469_().m_46207_(FeatureLab.HALLUCINATIONS));
			assertTrue(s.overworld.m_46469_().m_46207_(FeatureSettings.CHECKPOINT));
			assertFalse(FeatureConfig.FAKE_ITEMS.get());
			assertTrue(FeatureConfig.AMULET_LOCALIZATION.get());
			assertFalse(FeatureConfig.SOUNDS.get());
			assertTrue(render().contains("Preset applied"));
			click("Back");
			// Back returns to the same lab instance, which now reports the applied preset.
			assertSame(lab, mc.f_91080_);
			assertTrue(render().contains("Applied Survival friendly."));
		} finally {
			locals.forEach(PresetPreference::set);
			for (int i = 0; i < server.size(); i++) server.get(i).set(before.get(i));
			FeatureConfig.CLIENT.save();
			FeatureConfig.SERVER.save();
		}

		click("Portals");
		click("Preview: Portal tentacles");
		FeaturePreviewScreen preview = assertInstanceOf(FeaturePreviewScreen.class, mc.f_91080_);
		GuiGraphics g = new GuiGraphics(mc, null);
		preview.m_88315_(g, 0, 0, 0);
		ResourceLocation sheet = new ResourceLocation("cwsmoptimizations", "textures/gui/previews/portal-small-sheet-00.png");
		// The preview's first frame blits exactly one image, the first small portal sheet, and
		// that file must exist among the resources.
		assertEquals(List.of(sheet), g.blits);
		assertNotNull(getClass().getResource("/assets/cwsmoptimizations/" + sheet.m_135815_()));
		click("Back");
		assertSame(lab, mc.f_91080_);
	}

	@Test
	void everyRowOfEveryCategoryIsTranslated() throws Exception {
		start(2);
		FeatureLabScreen lab = new FeatureLabScreen(null);
		mc.m_91152_(lab);
		for (LabCategory category : LabCategory.values()) {
			lab.selectCategory(category);
			lab.expandTuning();
			// tall enough for every row of the longest category
			lab.m_6575_(mc, 854, 4000);
			List<String> texts = render();
			mc.f_91080_.m_6702_().forEach(w -> texts.add(((AbstractWidget) w).m_6035_().getString()));
			// Any text still holding the raw cwsmfeatures key prefix means a missing translation;
			// the failure message names the category and all texts.
			assertTrue(texts.stream().noneMatch(t -> t.contains("cwsmfeatures")), category + ": " + texts);
		}
	}

	@Test
	void nonOperatorToggleIsRefused() throws Exception {
		Start s = start(2);
		mc.m_91152_(new FeatureLabScreen(null));
		// rights are taken away while the lab is open: the click goes out, and the server refuses it
		s.player.permissionLevel = 0;
		click("Portal tentacles");
		assertTrue(s.overworld.m_46469_().m_46207_(FeatureSettings.PORTALS));
		assertEquals("Portal tentacles: On", widget("Portal tentacles").m_6035_().getString());
		// After the refusal the row still reads On and is disabled, and the refusal text is shown.
		assertFalse(widget("Portal tentacles").f_93623_);
		assertTrue(render().contains("Only operators can change world options."));
	}

	@Test
	void clientDefaultsMigrateOnceOnLoad() throws Exception {
		start(0);
		Path folder = Files.createTempDirectory("cwsm-migrate");
		Path file = folder.resolve("cwsm-feature-lab-client.toml");
		try {
			Files.writeString(file, "[featureLab]\ndefaultsRevision = 0\nhallucinationSounds = false\nhallucinationVolume = 0.9\nmassUnderglow = true\n[featureLab.details]\nlocal_idle_mouth = 1\n");
			ConfigTracker.loadConfigs(folder);
			// From revision 0 both migration steps run: sounds back on, volume 0.35, underglow off
			// and idle mouth 0, and the file is rewritten at revision 2.
			assertTrue(FeatureConfig.SOUNDS.get());
			assertEquals(0.35, FeatureConfig.VOLUME.get(), 1e-9);
			assertFalse(FeatureConfig.MASS_UNDERGLOW.get());
			assertEquals(0, FeatureParameter.LOCAL_IDLE_MOUTH.get());
			assertTrue(Files.readString(file).contains("defaultsRevision = 2"));

			// revision 1 only takes the second step
			Files.writeString(file, "[featureLab]\ndefaultsRevision = 1\nhallucinationSounds = false\nmassUnderglow = true\n");
			ConfigTracker.loadConfigs(folder);
			// From revision 1 only the underglow step runs, so the sounds choice of false
			// survives.
			assertFalse(FeatureConfig.SOUNDS.get());
			assertFalse(FeatureConfig.MASS_UNDERGLOW.get());

			// once migrated, the player's choices stay
			Files.writeString(file, "[featureLab]\ndefaultsRevision = 2\nmassUnderglow = true\n");
			ConfigTracker.loadConfigs(folder);
			assertTrue(FeatureConfig.MASS_UNDERGLOW.get());
		} finally {
			// Reloads from the shared config folder so later tests read their own files again.
			ConfigTracker.loadConfigs(Start.configs);
		}
	}

	/**
	 * Starts a fresh world in a new temporary folder, sets the player's permission level before
	 * the first play step, then plays one step.
	 */
	private Start start(int permission) throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Lab");
		s.player.permissionLevel = permission;
		s.play(1);
		return s;
	}

	private AbstractWidget widget(String prefix) {
		return mc.f_91080_.m_6702_().stream().map(AbstractWidget.class::cast)
				.filter(w -> w.m_6035_().getString().startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError("no widget " + prefix));
	}

	private void click(String prefix) {
		click(widget(prefix));
	}

	private void click(AbstractWidget w) {
		// The click must be reported as handled by the current screen; the message names the
		// widget.
		assertTrue(mc.f_91080_.m_6375_(w.m_252754_() + 1, w.m_252907_() + 1, 0), "click on " + w.m_6035_().getString());
	}

	private List<String> render() {
		GuiGraphics g = new GuiGraphics(mc, null);
		mc.f_91080_.m_88315_(g, 0, 0, 0);
		List<String> texts = new ArrayList<>();
		// g.texts holds every string the screen drew, in draw order.
		g.texts.forEach(t -> texts.add(t.text()));
		return texts;
	}
}
