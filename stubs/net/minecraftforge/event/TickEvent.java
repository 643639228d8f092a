// Stand-in for Forge's tick events (net.minecraftforge.event.TickEvent): START and END of each level, player and client tick.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Forge's TickEvent also carries type and side fields; this stub keeps only the phase.
 */
public class TickEvent extends Event {
	public final Phase phase;

	TickEvent(Phase phase) {
		this.phase = phase;
	}

	public enum Phase {
		START, END
	}

	public static class LevelTickEvent extends TickEvent {
		public final net.minecraft.world.level.Level level;

		public LevelTickEvent(Phase phase, net.minecraft.world.level.Level level) {
			super(phase);
			this.level = level;
		}
	}

	public static class PlayerTickEvent extends TickEvent {
		public final net.minecraft.world.entity.player.Player player;

		public PlayerTickEvent(Phase phase, net.minecraft.world.entity.player.Player player) {
			super(phase);
			this.player = player;
		}
	}

	public static class ClientTickEvent extends TickEvent {
		public ClientTickEvent(Phase phase) {
			super(phase);
		}
	}
}
