// Stand-in for Minecraft's push button (net.minecraft.client.gui.components.Button): runs its OnPress when pressed; built directly or through Builder.
package net.minecraft.client.gui.components;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class Button extends AbstractButton {
	// DEFAULT_NARRATION
	public static final CreateNarration f_252438_ = Supplier::get;
	// onPress
	protected final OnPress f_93717_;

	/**
	 * The narration argument is dropped; Minecraft stores it to build the narrated message.
	 */
	protected Button(int x, int y, int width, int height, Component message, OnPress onPress, CreateNarration narration) {
		super(x, y, width, height, message);
		this.f_93717_ = onPress;
	}

	// builder
	public static Builder m_253074_(Component message, OnPress onPress) {
		return new Builder(message, onPress);
	}

	@Override
	public void m_5691_() {
		f_93717_.m_93750_(this);
	}

	public interface OnPress {
		// onPress
		void m_93750_(Button button);
	}

	public interface CreateNarration {
		// createNarrationMessage
		MutableComponent m_253229_(Supplier<MutableComponent> message);
	}

	public static class Builder {
		private final Component message;
		private final OnPress onPress;
		private Tooltip tooltip;
		private int x;
		private int y;
		private int width = 150;
		private int height = 20;

		public Builder(Component message, OnPress onPress) {
			this.message = message;
			this.onPress = onPress;
		}

		// bounds
		public Builder m_252987_(int x, int y, int width, int height) {
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
			return this;
		}

		// tooltip
		public Builder m_257505_(Tooltip tooltip) {
			this.tooltip = tooltip;
			return this;
		}

		// build
		public Button m_253136_() {
			Button button = new Button(x, y, width, height, message, onPress, f_252438_);
			button.m_257544_(tooltip);
			return button;
		}
	}
}
