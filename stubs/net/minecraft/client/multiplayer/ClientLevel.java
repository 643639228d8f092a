// Stand-in for Minecraft's client level (net.minecraft.client.multiplayer.ClientLevel): a client-side Level.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
	/**
	 * Needs only a dimension key, unlike Minecraft's constructor.
	 */
	public ClientLevel(ResourceKey<Level> dimension) {
		super(dimension, new GameRules(), true);
	}

	// entitiesForRendering
	public Iterable<Entity> m_104735_() {
		return entities.all();
	}
}
