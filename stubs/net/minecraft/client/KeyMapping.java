// Stand-in for Minecraft's key binding (net.minecraft.client.KeyMapping): a name and its bound key code.
package net.minecraft.client;

public class KeyMapping {
	private final int key;

	public KeyMapping(String name, int key, String category) {
		this.key = key;
	}

	// matches
	public boolean m_90832_(int keysym, int scancode) {
		return keysym != -1 && keysym == key;
	}
}
