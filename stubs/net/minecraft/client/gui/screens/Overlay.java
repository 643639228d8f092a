// Stand-in for Minecraft's loading overlay base (net.minecraft.client.gui.screens.Overlay): only its type is used.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
