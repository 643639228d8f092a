// Stand-in for Minecraft's GUI drawing context (net.minecraft.client.gui.GuiGraphics): records the text, fills, blits and items drawn.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
	public record Text(String text, int x, int y, int color) {
	}

	public record Fill(int x0, int y0, int x1, int y1, int color) {
	}

	public final List<Text> texts = new ArrayList<>();
	public final List<Fill> fills = new ArrayList<>();
	public final List<ResourceLocation> blits = new ArrayList<>();
	public final List<ItemStack> items = new ArrayList<>();
	private final Minecraft minecraft;
	private final PoseStack pose = new PoseStack();

	/**
	 * The buffer source is dropped and nothing is drawn; Minecraft keeps it and renders into it.
	 */
	public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) {
		this.minecraft = minecraft;
	}

	// pose
	public PoseStack m_280168_() {
		return pose;
	}

	// guiWidth
	public int m_280182_() {
		return minecraft.m_91268_().m_85445_();
	}

	// guiHeight
	public int m_280206_() {
		return minecraft.m_91268_().m_85446_();
	}

	// fill
	public void m_280509_(int x0, int y0, int x1, int y1, int color) {
		fills.add(new Fill(x0, y0, x1, y1, color));
	}

	// fillGradient: recorded with its top colour
	public void m_280024_(int x0, int y0, int x1, int y1, int top, int bottom) {
		fills.add(new Fill(x0, y0, x1, y1, top));
	}

	// blit
	public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
		// Only the texture is recorded; position, size and UV arguments are ignored, whereas
		// Minecraft draws that region of the texture.
		blits.add(texture);
	}

	// renderItem
	public void m_280480_(ItemStack stack, int x, int y) {
		// The stack is recorded but not drawn, unlike Minecraft, which renders the item model.
		items.add(stack);
	}

	// drawString: returns the x where the text ends
	public int m_280488_(Font font, String text, int x, int y, int color) {
		// Coordinates are kept as given, without the pose transform Minecraft applies.
		texts.add(new Text(text, x, y, color));
		return x + font.m_92895_(text);
	}

	// drawString
	public int m_280430_(Font font, Component text, int x, int y, int color) {
		return m_280488_(font, text.getString(), x, y, color);
	}

	// drawString
	public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
		return m_280488_(font, text.text(), x, y, color);
	}

	// drawCenteredString
	public void m_280137_(Font font, String text, int x, int y, int color) {
		m_280488_(font, text, x - font.m_92895_(text) / 2, y, color);
	}

	// drawCenteredString
	public void m_280653_(Font font, Component text, int x, int y, int color) {
		m_280137_(font, text.getString(), x, y, color);
	}
}
