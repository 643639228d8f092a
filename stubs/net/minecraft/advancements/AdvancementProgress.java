// Stand-in for Minecraft's advancement progress (net.minecraft.advancements.AdvancementProgress): which criteria are done.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdvancementProgress {
	private final Map<String, Boolean> done = new LinkedHashMap<>();

	public AdvancementProgress(Advancement advancement) {
		for (String c : advancement.criteria()) done.put(c, false);
	}

	// grants one criterion; false when unknown or already done
	public boolean grant(String criterion) {
		return done.replace(criterion, false, true);
	}

	// isDone
	public boolean m_8193_() {
		return !done.isEmpty() && !done.containsValue(false);
	}

	// getRemainingCriteria, as a copy
	public Iterable<String> m_8219_() {
		List<String> out = new ArrayList<>();
		done.forEach((c, d) -> {
			if (!d) out.add(c);
		});
		return out;
	}
}
