/*
 * Adapts one FcmsMenu to a list. Positions 0..n-1 map to the menu's keys 1..n, and rows come from
 * the entries themselves rather than from convertView.
 */
package de.pelsavia.framework.module.navigation.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.webapp.oon.R;

/**
 * A menu's entries as the rows of a list; each entry keeps its own row view.
 */
public class MenuAdapter extends BaseAdapter {

	private final FcmsMenu menu;

	public MenuAdapter(FcmsMenu menu) {
		this.menu = menu;
	}

	public FcmsMenu getMenu() {
		return menu;
	}

	@Override
	public int getCount() {
		return menu.getListEntries().size();
	}

	@Override
	public BaseListEntry getItem(int position) {
		// Positions are 0-based and keys 1-based, so position 0 returns the entry under key 1.
		return menu.getListEntries().get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseListEntry entry = getItem(position);
		// Inflated once per entry, without attaching it here. convertView is not used, so an entry
		// always returns its own view.
		if (entry.getRoot() == null) {
			entry.inflateLayout(parent.getContext(), R.layout.base_list_entry, false);
		}
		// The state is applied again on every bind, so ACTIVE or DISABLE changes show on the next
		// redraw.
		entry.evalState();
		return entry.getRoot();
	}
}
