/*
 * Builds a storm in a fresh temporary world with InjuredHeadSkullMixin woven in and injures head
 * 1. It then runs the two skull handlers by name and reads whether each cancelled its
 * CallbackInfo. The injured head is stopped for both normal and flaming skulls, and the untouched
 * head 0 is not. Once the INJURED_NO_SKULLS rule is switched off, the injured head fires again.
 */
package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.Woven;
import com.rensaren.cwsmoptimizations.example.Start;
import com.rensaren.cwsmoptimizations.mixin.InjuredHeadSkullMixin;

import java.nio.file.Files;
import java.util.List;

import nonamecrackers2.witherstormmod.common.entity.WitherStormEntity;
import nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** J16: an injured head shoots no skulls while the rule is on. */
class InjuredHeadSkullTest {
	@Test
	void onlyAnInjuredHeadIsStoppedAndOnlyWhileTheRuleIsOn() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Skulls");
		s.play(0);
		WitherStormEntity storm = Woven.make(WitherStormEntity.class, List.of(InjuredHeadSkullMixin.class), WitherStormModEntityTypes.WITHER_STORM.get(), s.overworld);
		storm.getHeadManager().getHead(1).setHeadInjuryTicks(40);
		assertTrue(stopped(storm, "cwsm$normal", 1));
		assertTrue(stopped(storm, "cwsm$flaming", 1));
		assertFalse(stopped(storm, "cwsm$normal", 0));
		s.overworld.m_46469_().m_46170_(FeatureSettings.INJURED_NO_SKULLS).m_46246_(false, s.server);
		assertFalse(stopped(storm, "cwsm$normal", 1));
	}

	// As the storm runs the handler at the head of performRangedAttack or a flaming skull spawn.
	private static boolean stopped(WitherStormEntity storm, String handler, int head) {
		CallbackInfo ci = new CallbackInfo(handler, true);
		// The normal handler takes a trailing boolean before the callback info and the flaming one
		// does not, so each gets its own argument list.
		if (handler.equals("cwsm$normal")) Woven.run(storm, handler, head, 0D, 64D, 0D, false, ci);
		else Woven.run(storm, handler, head, 0D, 64D, 0D, ci);
		return ci.isCancelled();
	}
}
