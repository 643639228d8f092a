/*
 * Checks when protects holds: it is true for a dropped command block book in the server overworld.
 * It is false for another item, for a storm entity and for the same book in a ClientLevel. It is
 * also false for the first book once the BOOK_PROTECTION game rule is switched off.
 */
package com.rensaren.cwsmoptimizations.feature;

import static org.junit.jupiter.api.Assertions.*;

import com.rensaren.cwsmoptimizations.example.Start;

import java.nio.file.Files;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;

import nonamecrackers2.witherstormmod.common.init.WitherStormModEntityTypes;
import nonamecrackers2.witherstormmod.common.init.WitherStormModItems;

import org.junit.jupiter.api.Test;

/** J8: the dropped command block book is kept from the storm on the server while the rule is on. */
class CommandBookProtectionTest {
	@Test
	void onlyTheServerSideBookIsProtected() throws Exception {
		Start.load(Files.createTempDirectory("cwsm"));
		Start s = new Start("Book");
		s.play(0);
		Item book = WitherStormModItems.COMMAND_BLOCK_BOOK.get();
		ItemEntity dropped = new ItemEntity(s.overworld, 0, 64, 0, new ItemStack(book));
		assertTrue(CommandBookProtection.protects(dropped));
		assertFalse(CommandBookProtection.protects(new ItemEntity(s.overworld, 0, 64, 0, new ItemStack(Items.f_42415_))));
		assertFalse(CommandBookProtection.protects(WitherStormModEntityTypes.WITHER_STORM.get().m_20615_(s.overworld)));
		// The client level uses the overworld's own dimension key, so only the side of the level
		// differs.
		assertFalse(CommandBookProtection.protects(new ItemEntity(new ClientLevel(s.overworld.m_46472_()), 0, 64, 0, new ItemStack(book))));
		GameRules.BooleanValue rule = s.overworld.m_46469_().m_46170_(FeatureSettings.BOOK_PROTECTION);
		rule.m_46246_(false, s.server);
		// The same entity that passed above now fails, with only the rule changed.
		assertFalse(CommandBookProtection.protects(dropped));
	}
}
