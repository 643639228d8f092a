/*
 * Exercises the sickness fake item from the server side. It registers an infected
 * WitherSicknessTracker on the player, cuts maximum health with the sickness modifier and reads
 * the newest State message sent to that player. The first test checks where the item goes, its
 * severity, token and expiry, and that a Touch hurts only with the right token and only once. The
 * second shows the item giving way to a real item in its slot and coming back once the slot is
 * empty. It also shows a touch during a cure being spent without harm.
 */
package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.example.Start;

import java.nio.file.Files;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.network.simple.SimpleChannel;

import nonamecrackers2.witherstormmod.common.capability.WitherSicknessTracker;
import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;

import org.junit.jupiter.api.Test;

/** J6 server half: the fake item of a sick player and the touch that answers it. */
class SicknessItemTest {
	@Test
	void sickPlayerGetsFakeItemAndTouchHurtsOnce() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Sick");
		WitherSicknessTracker tracker = new WitherSicknessTracker(s.player);
		tracker.setInfected(true);
		s.player.capabilities.put(WitherStormModCapabilities.WITHER_SICKNESS_TRACKER, tracker);
		// 10 of 20 health taken, doubled by an effect like the rest of the maximum: still severity 0.5, above the 45% item threshold
		s.player.m_21051_(Attributes.f_22276_).addModifier(new AttributeModifier(SicknessState.HEALTH_MODIFIER, "sickness", -10, AttributeModifier.Operation.ADDITION));
		s.player.m_21051_(Attributes.f_22276_).addModifier(new AttributeModifier(UUID.randomUUID(), "boost", 1.0, AttributeModifier.Operation.MULTIPLY_TOTAL));
		// Fills 34 of the 36 slots, so 4 and 30 are the only free places for the item.
		for (int i = 0; i < 36; i++) if (i != 4 && i != 30) s.player.m_150109_().setItem(i, new ItemStack(Items.f_42415_));
		s.play(10);

		FeatureNetwork.State state = last(s);
		assertTrue(state.enabled());
		assertEquals(0.5F, state.severity(), 1e-6);
		assertTrue(state.slot() == 4 || state.slot() == 30, "slot " + state.slot());
		assertNotEquals(0L, state.token());
		// Expiry is in ticks: the 10 played plus the item lifetime.
		assertEquals(10 + FeatureParameter.ITEM_LIFETIME.get(), state.expires());

		s.player.setHealth(1.5F);
		// Counted before the wrong-token touch so it can be shown to send nothing.
		int sent = SimpleChannel.SENT.get(s.player).size();
		FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.Touch(state.token() + 1, state.slot()));
		assertEquals(1.5F, s.player.m_21223_());
		assertEquals(sent, SimpleChannel.SENT.get(s.player).size());

		FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.Touch(state.token(), state.slot()));
		// The right token costs 0.5 health, from 1.5 to 1.0, and clears slot and token.
		assertEquals(1.0F, s.player.m_21223_(), 1e-6);
		assertEquals(-1, last(s).slot());
		assertEquals(0L, last(s).token());
		// the token is spent: a second touch hurts no more
		FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.Touch(state.token(), state.slot()));
		assertEquals(1.0F, s.player.m_21223_(), 1e-6);
	}

	@Test
	void fakeItemYieldsToRealItemAndCure() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Cured");
		WitherSicknessTracker tracker = new WitherSicknessTracker(s.player);
		tracker.setInfected(true);
		s.player.capabilities.put(WitherStormModCapabilities.WITHER_SICKNESS_TRACKER, tracker);
		s.player.m_21051_(Attributes.f_22276_).addModifier(new AttributeModifier(SicknessState.HEALTH_MODIFIER, "sickness", -12, AttributeModifier.Operation.ADDITION));
		// Slot 0 is left as the only free one, so the item must go there.
		for (int i = 1; i < 36; i++) s.player.m_150109_().setItem(i, new ItemStack(Items.f_42415_));
		s.play(10);
		assertEquals(0, last(s).slot());
		// a real item picked up into the slot takes the fake one's place at the next update
		s.player.m_150109_().setItem(0, new ItemStack(Items.f_42436_));
		for (int i = 0; i < 10; i++) s.tick();
		assertEquals(-1, last(s).slot());

		s.player.m_150109_().setItem(0, ItemStack.EMPTY);
		FeatureNetwork.State shown = null;
		// shown is read before each check, so on exit it holds the State that ended the loop; the
		// loop waits up to 1300 ticks for the item to come back.
		for (int i = 0; i < 1300 && (shown = last(s)).slot() < 0; i++) s.tick();
		assertEquals(0, shown.slot());
		// the cure began after the item was sent: the touch is spent, but hurts nothing
		tracker.setBeingCured(true);
		float health = s.player.m_21223_();
		FeatureNetwork.CHANNEL.sendToServer(new FeatureNetwork.Touch(shown.token(), 0));
		assertEquals(health, s.player.m_21223_());
		assertTrue(last(s).curing());
		assertEquals(-1, last(s).slot());
	}

	private static FeatureNetwork.State last(Start s) {
		List<Object> sent = SimpleChannel.SENT.get(s.player);
		// Scans from the end so the newest State wins; fail throws, so the test stops when none
		// was sent.
		for (int i = sent.size() - 1; i >= 0; i--) if (sent.get(i) instanceof FeatureNetwork.State state) return state;
		return fail("no State sent");
	}
}
