/*
 * Copies a set into a new list in the set's iteration order; a null set gives an empty list.
 */
package de.pelsavia.framework.utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UtilsSet {

	public static <T> List<T> getSetValuesAsList(Set<T> set) {
		return set == null ? new ArrayList<>() : new ArrayList<>(set);
	}
}
