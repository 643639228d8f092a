// Stand-in for Minecraft's language table: the mod's en_us lang file read from the classpath.
package net.minecraft.network.chat;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the language file once, on first use, and fills a translation's %s-style placeholders from
 * arguments.
 */
final class Language {
	private static final String FILE = "assets/cwsmoptimizations/lang/en_us.json";
	private static final Pattern ARG = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");
	private static Map<String, String> table;

	private Language() {
	}

	// the translation of key with %s, %d and %1$s filled from args; the key itself when unknown
	static String format(String key, Object[] args) {
		String pattern = table().getOrDefault(key, key);
		Matcher m = ARG.matcher(pattern);
		StringBuilder out = new StringBuilder();
		int next = 0;
		while (m.find()) {
			String put;
			if (m.group(2).equals("%")) {
				put = "%";
			} else {
				int i = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
				// Here %d also takes an argument and a bad index keeps its placeholder; Minecraft
				// accepts only %s and %%, showing the whole text unformatted on a bad index.
				put = i >= 0 && i < args.length ? args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]) : m.group();
			}
			m.appendReplacement(out, Matcher.quoteReplacement(put));
		}
		m.appendTail(out);
		return out.toString();
	}

	private static synchronized Map<String, String> table() {
		if (table == null) {
			table = new HashMap<>();
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			try (InputStream in = (loader != null ? loader : Language.class.getClassLoader()).getResourceAsStream(FILE)) {
				if (in != null) parse(new String(in.readAllBytes(), StandardCharsets.UTF_8), table);
			} catch (IOException | RuntimeException e) {
				System.err.println("Could not read " + FILE + ": " + e);
			}
		}
		return table;
	}

	// a flat JSON object of string values
	private static void parse(String json, Map<String, String> into) {
		int[] at = {json.indexOf('{') + 1};
		while (true) {
			skip(json, at);
			if (json.charAt(at[0]) == '}') return;
			String k = string(json, at);
			skip(json, at);
			at[0]++; // ':'
			skip(json, at);
			into.put(k, string(json, at));
			skip(json, at);
			if (json.charAt(at[0]) == ',') at[0]++;
		}
	}

	private static void skip(String s, int[] at) {
		while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
	}

	private static String string(String s, int[] at) {
		if (s.charAt(at[0]) != '"') throw new IllegalArgumentException("Expected a string at " + at[0]);
		StringBuilder b = new StringBuilder();
		for (int i = at[0] + 1;; i++) {
			char c = s.charAt(i);
			if (c == '"') {
				at[0] = i + 1;
				return b.toString();
			}
			if (c != '\\') {
				b.append(c);
				continue;
			}
			c = s.charAt(++i);
			switch (c) {
				case 'n' -> b.append('\n');
				case 't' -> b.append('\t');
				case 'r' -> b.append('\r');
				case 'b' -> b.append('\b');
				case 'f' -> b.append('\f');
				case 'u' -> {
					b.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
					i += 4;
				}
				default -> b.append(c);
			}
		}
	}
}
