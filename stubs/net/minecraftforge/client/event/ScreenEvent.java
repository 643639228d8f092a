// Stand-in for Forge's screen events (net.minecraftforge.client.event.ScreenEvent): init (add widgets) and key press; plain data holders.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
	private final Screen screen;

	ScreenEvent(Screen screen) {
		this.screen = screen;
	}

	public Screen getScreen() {
		return screen;
	}

	public static class Init extends ScreenEvent {
		private final Consumer<GuiEventListener> add;

		Init(Screen screen, Consumer<GuiEventListener> add) {
			super(screen);
			this.add = add;
		}

		// Hands the widget to the screen through the adder the firing side gave.
		public void addListener(GuiEventListener listener) {
			add.accept(listener);
		}

		public static class Post extends Init {
			public Post(Screen screen, Consumer<GuiEventListener> add) {
				super(screen, add);
			}
		}
	}

	public static class KeyPressed extends ScreenEvent {
		private final int keyCode, scanCode;

		KeyPressed(Screen screen, int keyCode, int scanCode) {
			super(screen);
			this.keyCode = keyCode;
			this.scanCode = scanCode;
		}

		public int getKeyCode() {
			return keyCode;
		}

		public int getScanCode() {
			return scanCode;
		}

		public static class Pre extends KeyPressed {
			public Pre(Screen screen, int keyCode, int scanCode) {
				super(screen, keyCode, scanCode);
			}

			@Override
			public boolean isCancelable() {
				return true;
			}
		}
	}
}
