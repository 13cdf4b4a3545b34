/*
 * Holds a menu's config id, its MenuType and its entries in the order they were added.
 */
package de.pelsavia.framework.module.navigation.menu;

import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;

import java.util.Map;
import java.util.TreeMap;

/**
 * One menu of the site (its id in the config): where it shows and its entries, keyed 1 to n in their
 * order.
 */
public class FcmsMenu {

	private final String id;
	private final MenuType type;
	/**
	 * A TreeMap keyed from 1, so values() iterates in the order entries were added.
	 */
	private final Map<Integer, BaseListEntry> listEntries = new TreeMap<>();

	public FcmsMenu(String id, MenuType type) {
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public MenuType getType() {
		return type;
	}

	public Map<Integer, BaseListEntry> getListEntries() {
		return listEntries;
	}

	public void addListEntry(BaseListEntry entry) {
		// The next key is size + 1, so the first entry gets 1 and the third gets 3. Keys stay 1..n
		// only while entries are just added through this method.
		listEntries.put(listEntries.size() + 1, entry);
	}
}
