// Stand-in for Minecraft's chat formatting codes (net.minecraft.ChatFormatting): only the constants this mod uses.
package net.minecraft;

public enum ChatFormatting {
	GREEN, RED
}
