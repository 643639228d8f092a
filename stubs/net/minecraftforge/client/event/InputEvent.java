// Stand-in for Forge's input events (net.minecraftforge.client.event.InputEvent): raw key and interaction key triggers; plain data holders.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
	public static class Key extends InputEvent {
		private final int key, scanCode, action;

		public Key(int key, int scanCode, int action) {
			this.key = key;
			this.scanCode = scanCode;
			this.action = action;
		}

		public int getKey() {
			return key;
		}

		public int getScanCode() {
			return scanCode;
		}

		public int getAction() {
			return action;
		}
	}

	public static class InteractionKeyMappingTriggered extends InputEvent {
		private final boolean attack;
		private boolean swingHand = true;

		public InteractionKeyMappingTriggered(boolean attack) {
			this.attack = attack;
		}

		@Override
		public boolean isCancelable() {
			return true;
		}

		public boolean isAttack() {
			return attack;
		}

		/**
		 * Only stored here; in Forge the flag decides whether a cancelled interaction still swings
		 * the hand.
		 */
		public void setSwingHand(boolean swing) {
			swingHand = swing;
		}

	}
}
