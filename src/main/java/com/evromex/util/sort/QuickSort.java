package com.evromex.util.sort;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class QuickSort {

	/**
	 * Sorts the list in place with the comparator, or by the elements' string forms when it is
	 * null, so that the order is the same from run to run. The elements of companion, when there
	 * is one, are moved along with those of the list.
	 */
	public static void sort(List list, Comparator comparator, List companion) {
		// Without a comparator a null element sorts as the string "null".
		Comparator order = (comparator != null) ? comparator : Comparator.comparing(String::valueOf);
		// An empty list gives high = -1, which returns at once.
		sort(list, order, companion, 0, list.size() - 1);
	}

	protected static void sort(List list, Comparator order, List companion, int low, int high) {
		if (low >= high)
			return;
		// The unsigned shift keeps the midpoint right even when low + high overflows int.
		Object pivot = list.get((low + high) >>> 1);
		int i = low, j = high;
		while (i <= j) {
			while (order.compare(list.get(i), pivot) < 0) i++;
			while (order.compare(list.get(j), pivot) > 0) j--;
			if (i <= j) {
				Collections.swap(list, i, j);
				// The companion must be at least as long as the list, since it is swapped at the
				// same indices.
				if (companion != null)
					Collections.swap(companion, i, j);
				i++;
				j--;
			}
		}
		sort(list, order, companion, low, j);
		sort(list, order, companion, i, high);
	}
}
