// Stand-in for Minecraft's formatted char sequence (net.minecraft.util.FormattedCharSequence): here just a line of plain text.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
	// the plain text of the line
	String text();
}
