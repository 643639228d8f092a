// Stand-in for Minecraft's font (net.minecraft.client.gui.Font): every character is 6 px wide; word wrapping splits on spaces and newlines.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
	private static final int CHAR_WIDTH = 6;

	// width
	public int m_92895_(String text) {
		return text.length() * CHAR_WIDTH;
	}

	// width
	public int m_92852_(Component text) {
		return m_92895_(text.getString());
	}

	// plainSubstrByWidth: the longest start of text that fits
	public String m_92834_(String text, int width) {
		return text.substring(0, Math.max(0, Math.min(text.length(), width / CHAR_WIDTH)));
	}

	// split: word-wrapped lines no wider than width
	public List<FormattedCharSequence> m_92923_(Component text, int width) {
		List<FormattedCharSequence> lines = new ArrayList<>();
		int max = Math.max(1, width / CHAR_WIDTH);
		for (String paragraph : text.getString().split("\n", -1)) {
			String line = "";
			for (String word : paragraph.split(" ", -1)) {
				String joined = line.isEmpty() ? word : line + " " + word;
				if (joined.length() <= max) {
					line = joined;
					continue;
				}
				if (!line.isEmpty()) lines.add(of(line));
				for (; word.length() > max; word = word.substring(max)) lines.add(of(word.substring(0, max)));
				line = word;
			}
			lines.add(of(line));
		}
		return lines;
	}

	private static FormattedCharSequence of(String text) {
		return () -> text;
	}
}
