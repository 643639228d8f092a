// Stand-in for the host mod's library title image (nonamecrackers2.crackerslib.client.gui.title.TitleLogo): a texture drawn at its own size.
package nonamecrackers2.crackerslib.client.gui.title;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

public class TitleLogo {
	private final ResourceLocation texture;
	private final int width;
	private final int height;

	public TitleLogo(ResourceLocation texture, int width, int height) {
		this.texture = texture;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return this.width;
	}

	public int getHeight() {
		return this.height;
	}

	public void blit(GuiGraphics graphics, int x, int y, float partialTicks) {
		graphics.m_280411_(this.texture, x, y, this.width, this.height, 0.0F, 0.0F, this.width, this.height, this.width, this.height);
	}
}
