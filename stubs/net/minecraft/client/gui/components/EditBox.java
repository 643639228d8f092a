// Stand-in for Minecraft's text field (net.minecraft.client.gui.components.EditBox): value with cursor, max length, filter, responder; typing needs focus.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private int cursor;
	private boolean editable = true;
	private int textColor = 0xE0E0E0;
	private Predicate<String> filter = text -> true;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	// setMaxLength
	public void m_94199_(int length) {
		maxLength = length;
		if (value.length() > length) {
			value = value.substring(0, length);
			changed();
		}
	}

	// setFilter
	public void m_94153_(Predicate<String> filter) {
		this.filter = filter;
	}

	// setResponder
	public void m_94151_(Consumer<String> responder) {
		this.responder = responder;
	}

	// setValue
	public void m_94144_(String text) {
		if (!filter.test(text)) return;
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursor = value.length();
		changed();
	}

	// getValue
	public String m_94155_() {
		return value;
	}

	// Typed characters go in at the cursor while the result passes the filter.
	private void insert(String text) {
		StringBuilder allowed = new StringBuilder();
		for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '§') allowed.append(c);
		String insert = allowed.substring(0, Math.min(allowed.length(), maxLength - value.length()));
		// There is no selection; Minecraft replaces the selected range with the typed text.
		String next = value.substring(0, cursor) + insert + value.substring(cursor);
		if (!filter.test(next)) return;
		value = next;
		cursor += insert.length();
		changed();
	}

	private void delete(int from, int to) {
		if (from < 0 || to > value.length() || from >= to) return;
		String next = value.substring(0, from) + value.substring(to);
		if (!filter.test(next)) return;
		value = next;
		cursor = from;
		changed();
	}

	private void changed() {
		if (responder != null) responder.accept(value);
	}

	// setEditable
	public void m_94186_(boolean editable) {
		this.editable = editable;
	}

	// setTextColor
	public void m_94202_(int color) {
		this.textColor = color;
	}

	// tick: only the cursor blink, not drawn here
	public void m_94120_() {
	}

	private boolean canConsumeInput() {
		return f_93624_ && m_93696_() && editable;
	}

	@Override
	public boolean m_5534_(char character, int modifiers) {
		if (!canConsumeInput() || character < ' ' || character == 127 || character == '§') return false;
		insert(Character.toString(character));
		return true;
	}

	@Override
	public boolean m_7933_(int key, int scanCode, int modifiers) {
		if (!canConsumeInput()) return false;
		// Modifiers are ignored, so Ctrl word deletion and the Ctrl+A/C/V/X shortcuts that
		// Minecraft handles return false here.
		switch (key) {
			case 259 -> delete(cursor - 1, cursor);
			case 261 -> delete(cursor, cursor + 1);
			case 262 -> cursor = Math.min(value.length(), cursor + 1);
			case 263 -> cursor = Math.max(0, cursor - 1);
			case 268 -> cursor = 0;
			case 269 -> cursor = value.length();
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public void m_5716_(double mouseX, double mouseY) {
		cursor = font.m_92834_(value, (int) mouseX - m_252754_() - 4).length();
	}

	@Override
	protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		int x = m_252754_(), y = m_252907_();
		graphics.m_280509_(x - 1, y - 1, x + f_93618_ + 1, y + f_93619_ + 1, m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0);
		graphics.m_280509_(x, y, x + f_93618_, y + f_93619_, 0xFF000000);
		// The text never scrolls and no cursor is drawn; Minecraft scrolls to keep the cursor
		// visible.
		graphics.m_280488_(font, font.m_92834_(value, f_93618_ - 8), x + 4, y + (f_93619_ - 8) / 2, editable ? textColor : 0x707070);
	}
}
