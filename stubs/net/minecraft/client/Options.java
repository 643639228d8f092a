// Stand-in for Minecraft's client options (net.minecraft.client.Options): only the settings and keys this mod reads.
package net.minecraft.client;

public class Options {
	// hideGui
	public boolean f_92062_;
	// keyDrop
	public final KeyMapping f_92094_ = new KeyMapping("key.drop", 81, "key.categories.inventory");
	// keyHotbarSlots: keys 1 to 9
	public final KeyMapping[] f_92056_ = new KeyMapping[9];

	public Options() {
		for (int i = 0; i < 9; i++) f_92056_[i] = new KeyMapping("key.hotbar." + (i + 1), 49 + i, "key.categories.inventory");
	}
}
