/*
 * A platform ListView that stores which of three navigation tabs it belongs to; the type stays
 * null until setType() is called.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.content.Context;

/**
 * A list of the navigation that knows which tab it shows: the categories, "more", or the ePaper menu.
 */
public class ListView extends android.widget.ListView {

	public enum ListViewType {
		TAB_ONE, TAB_TWO, TAB_EPAPER
	}

	private ListViewType type = null;

	public ListView(final Context context) {
		super(context);
	}

	public void setType(final ListViewType type) {
		this.type = type;
	}
}
