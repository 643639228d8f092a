package com.rensaren.cwsmoptimizations.client.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.Storms;
import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.feature.BeamEscape;
import com.rensaren.cwsmoptimizations.feature.FeatureSettings;
import com.rensaren.cwsmoptimizations.feature.SicknessState;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import nonamecrackers2.witherstormmod.common.capability.WitherSicknessTracker;
import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.entity.ai.witherstorm.head.WitherStormHead;
import nonamecrackers2.witherstormmod.common.init.WitherStormModCapabilities;

import org.junit.jupiter.api.Test;

/** Client halves of J6 (the fake inventory item) and J10 (struggling in the tractor beam). */
class PlayerVisualsTest {
	private final Minecraft mc = Minecraft.m_91087_();

	@Test
	void fakeItemIsDrawnInItsSlotAndTouchingItReachesTheServer() throws Exception {
		Start s = start("Sick");
		WitherSicknessTracker tracker = new WitherSicknessTracker(s.player);
		tracker.setInfected(true);
		s.player.capabilities.put(WitherStormModCapabilities.WITHER_SICKNESS_TRACKER, tracker);
		s.player.m_21051_(Attributes.f_22276_).addModifier(new AttributeModifier(SicknessState.HEALTH_MODIFIER, "sickness", -10, AttributeModifier.Operation.ADDITION));
		// one free slot on the server, which is also free on this client
		for (int i = 0; i < 36; i++) if (i != 30) s.player.m_150109_().setItem(i, new ItemStack(Items.f_42415_));
		s.play(10);
		assertEquals(30, Hallucinations.phantomSlot());

		mc.m_91152_(new InventoryScreen(mc.f_91074_));
		Slot fake = slot(30), other = slot(31);
		GuiGraphics g = new GuiGraphics(mc, null);
		Hallucinations.renderSlot(g, other);
		assertTrue(g.items.isEmpty());
		Hallucinations.renderSlot(g, fake);
		assertEquals(1, g.items.size());
		assertFalse(g.items.get(0).m_41619_());

		// a click elsewhere is an ordinary click; on the fake item it is a touch the server answers
		assertFalse(Hallucinations.touchSlot(other));
		s.player.setHealth(5.0F);
		assertTrue(Hallucinations.touchSlot(fake));
		assertEquals(4.0F, s.player.m_21223_(), 1e-6);
		assertEquals(-1, Hallucinations.phantomSlot());
	}

	@Test
	void playerInTheBeamSwimsAndSendsItsInput() throws Exception {
		Start s = start("Beam");
		s.play(1);
		s.overworld.m_46469_().m_46170_(FeatureSettings.BEAM_ESCAPE).m_46246_(true, s.server);
		// the next settings sync tells the client the feature is on
		for (int i = 0; i < 40; i++) s.tick();
		WitherStormEntity storm = Storms.add(s.overworld, 4, 0, 100, 0);
		WitherStormHead head = storm.getHeadManager().getHead(0);
		s.player.m_6034_(0, 112, 30);
		LocalPlayer local = mc.f_91074_;
		Vec3 stock = new Vec3(0, 0, -0.5);
		assertFalse(BeamEscapeVisuals.swimming(local));

		assertSame(stock, BeamEscape.adjust(storm, s.player, head, stock));
		assertTrue(BeamEscapeVisuals.swimming(local));
		local.f_108618_.f_108566_ = 1.0F;
		s.tick();
		// the strafe the client sent on its tick now bends the pull sideways
		assertNotEquals(0.0, BeamEscape.adjust(storm, s.player, head, stock).f_82479_, 1e-3);

		// without fresh states from the server the swim ends after 16 client ticks
		for (int i = 0; i < 16; i++) MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
		assertFalse(BeamEscapeVisuals.swimming(local));
		local.f_108618_.f_108566_ = 0.0F;
	}

	private Start start(String name) throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start(name);
		mc.m_91152_(null);
		return s;
	}

	private Slot slot(int index) {
		return mc.f_91074_.f_36095_.f_38839_.stream().filter(slot -> slot.m_150661_() == index).findFirst().orElseThrow();
	}
}
