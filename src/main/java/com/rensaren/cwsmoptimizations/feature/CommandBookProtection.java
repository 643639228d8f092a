/*
 * Reports whether an entity is an item entity holding the command block book, in a level where
 * f_46443_ is false and BOOK_PROTECTION is on.
 */
package com.rensaren.cwsmoptimizations.feature;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;

import nonamecrackers2.witherstormmod.common.init.WitherStormModItems;

public final class CommandBookProtection {
    public static boolean protects(Entity entity) {
        return entity instanceof ItemEntity item && !item.m_9236_().f_46443_
            && item.m_9236_().m_46469_().m_46207_(FeatureSettings.BOOK_PROTECTION)
            && item.m_32055_().m_150930_(WitherStormModItems.COMMAND_BLOCK_BOOK.get());
    }
    private CommandBookProtection() {}
}
