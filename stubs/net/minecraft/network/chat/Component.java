// Stand-in for Minecraft's text component (net.minecraft.network.chat.Component): only the members this mod calls.
package net.minecraft.network.chat;

public interface Component {
	// the text as shown, translation keys resolved through the mod's lang file
	String getString();

	// literal
	static MutableComponent m_237113_(String text) {
		return new MutableComponent(text, null, new Object[0]);
	}

	// translatable
	static MutableComponent m_237115_(String key) {
		return new MutableComponent(null, key, new Object[0]);
	}

	// translatable with arguments
	static MutableComponent m_237110_(String key, Object... args) {
		return new MutableComponent(null, key, args);
	}

	// empty
	static MutableComponent m_237119_() {
		return m_237113_("");
	}
}
