// Stand-in for Minecraft's native image (com.mojang.blaze3d.platform.NativeImage): a PNG decoded into a plain int array of ABGR pixels.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public class NativeImage implements AutoCloseable {
	private final int width;
	private final int height;
	private final int[] pixels;

	private NativeImage(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	// read
	public static NativeImage m_85058_(InputStream stream) throws IOException {
		BufferedImage image = ImageIO.read(stream);
		if (image == null) throw new IOException("Bad PNG");
		NativeImage result = new NativeImage(image.getWidth(), image.getHeight());
		for (int y = 0; y < result.height; y++) {
			for (int x = 0; x < result.width; x++) {
				int argb = image.getRGB(x, y);
				// ARGB to ABGR: swap red and blue
				result.pixels[y * result.width + x] = argb & 0xFF00FF00 | (argb & 0xFF) << 16 | argb >> 16 & 0xFF;
			}
		}
		return result;
	}

	// getWidth
	public int m_84982_() {
		return width;
	}

	// getHeight
	public int m_85084_() {
		return height;
	}

	// getPixelRGBA
	public int m_84985_(int x, int y) {
		if (x < 0 || y < 0 || x >= width || y >= height) throw new IllegalArgumentException("(" + x + ", " + y + ") outside of " + width + "x" + height);
		return pixels[y * width + x];
	}

	@Override
	public void close() {
	}
}
