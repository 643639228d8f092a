// Stand-in for Minecraft's mutable text component (net.minecraft.network.chat.MutableComponent): plain text, no styles drawn.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
	private final String text;
	private final String key;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private final List<ChatFormatting> style = new ArrayList<>();

	MutableComponent(String text, String key, Object[] args) {
		this.text = text;
		this.key = key;
		this.args = args;
	}

	// append
	public MutableComponent m_7220_(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	// append(String)
	public MutableComponent m_130946_(String literal) {
		return m_7220_(Component.m_237113_(literal));
	}

	// withStyle(ChatFormatting)
	public MutableComponent m_130940_(ChatFormatting format) {
		style.add(format);
		return this;
	}

	@Override
	public String getString() {
		StringBuilder b = new StringBuilder(key == null ? text : Language.format(key, args));
		for (Component c : siblings) b.append(c.getString());
		return b.toString();
	}

	@Override
	public String toString() {
		// toString gives the plain text in this stub, unlike Minecraft, whose toString gives a
		// debug form naming the contents, style and siblings.
		return getString();
	}
}
