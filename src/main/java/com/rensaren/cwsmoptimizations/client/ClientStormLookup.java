/*
 * Chooses which entity collection client code iterates when it looks for storms in a client level.
 */
package com.rensaren.cwsmoptimizations.client;

import com.rensaren.cwsmoptimizations.StormIndexAccess;
import com.rensaren.cwsmoptimizations.mixin.ClientLevelStormLookupAccessor;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class ClientStormLookup {

    private ClientStormLookup() {
    }

    /** Returns the indexed storm list, or the vanilla render-entity list as a fallback. */
    public static Iterable<? extends Entity> get(ClientLevel level) {
        // Both checks must hold: the level must expose its entity storage through the accessor,
        // and that storage must implement the storm index.
        if (level instanceof ClientLevelStormLookupAccessor accessor && accessor.cwsm$getEntities() instanceof StormIndexAccess index) {
            return index.cwsm$storms();
        }

        return level.m_104735_();
    }
}
