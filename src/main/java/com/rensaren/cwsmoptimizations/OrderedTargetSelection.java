/*
 * Picks the nearest candidate from a list that passes two filters. applicable first narrows the
 * list, then admitted is checked in list order and the smallest distance wins. Ties keep the
 * earlier candidate, and null is returned when nothing passes.
 */
package com.rensaren.cwsmoptimizations;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

public final class OrderedTargetSelection {
	private OrderedTargetSelection() {}

	public static <T> T select(List<T> snapshot, Predicate<T> applicable, Predicate<T> admitted, ToDoubleFunction<T> distance) {
		// Only an exact ArrayList is compacted in place; any other list is copied, so the caller's
		// list stays as it was.
		if (snapshot.getClass() != ArrayList.class) {
			ArrayList<T> candidates = new ArrayList<>();
			for (T candidate : snapshot) if (applicable.test(candidate)) candidates.add(candidate);
			return nearest(candidates, candidates.size(), admitted, distance);
		}
		int length = 0;
		int size = snapshot.size();
		for (int i = 0; i < size; i++) {
			T candidate = snapshot.get(i);
			// length never passes i, so only slots already read are overwritten.
			if (applicable.test(candidate)) snapshot.set(length++, candidate);
		}
		// The caller's ArrayList is changed: for [a, b, c] with b rejected, it becomes [a, c, c]
		// and length is 2.
		return nearest(snapshot, length, admitted, distance);
	}

	private static <T> T nearest(List<T> snapshot, int length, Predicate<T> admitted, ToDoubleFunction<T> distance) {
		double selected = -1.0D;
		T result = null;
		for (int i = 0; i < length; i++) {
			T candidate = snapshot.get(i);
			if (!admitted.test(candidate)) continue;
			double candidateDistance = distance.applyAsDouble(candidate);
			// -1 marks that nothing is selected yet; distance is computed only for admitted
			// candidates.
			if (selected == -1.0D || candidateDistance < selected) {
				selected = candidateDistance;
				result = candidate;
			}
		}
		return result;
	}
}
