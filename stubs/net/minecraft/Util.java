// Stand-in for Minecraft's utilities (net.minecraft.Util): only the members this mod calls.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public class Util {
	// memoize: one result per input
	public static <T, R> Function<T, R> m_143827_(Function<T, R> f) {
		Map<T, R> cache = new ConcurrentHashMap<>();
		return t -> cache.computeIfAbsent(t, f);
	}

	// getPlatform
	public static OS m_137581_() {
		return OS.UNKNOWN;
	}

	public enum OS {
		UNKNOWN;

		// links opened, in order: nothing is launched here
		public static final List<String> OPENED = new ArrayList<>();

		// openUri
		public void m_137646_(String uri) {
			OPENED.add(uri);
		}
	}
}
