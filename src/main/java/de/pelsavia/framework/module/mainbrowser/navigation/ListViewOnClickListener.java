/*
 * Click handler for one navigation row. It keeps the activity, the row's holder and the list type.
 * A click on a TAB_ONE or TAB_TWO row loads the holder's url in the activity and sets
 * NavigationController's static triggeredByButton flag. If the activity passed in is null, nothing
 * is stored, type stays null and clicks do nothing.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.view.View;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.BasicClass;

/**
 * Registriert Klicks auf die Eintraege in der Navigation.
 */
public class ListViewOnClickListener extends BasicClass implements View.OnClickListener {

	private MainBrowserActivity act = null;
	private Holder.ViewHolder viewHolder = null;
	private ListView.ListViewType type = null;
	
	public ListViewOnClickListener(final MainBrowserActivity act, final Holder.ViewHolder viewHolder, final ListView.ListViewType type) {
		if (act == null)
			getLogger().panic("Fehler bei Erstellung des ListViewOnClickListener.");
		else {
			this.act = act;
			this.viewHolder = viewHolder;
			this.type = type;
		}
	}

	@Override
	public void onClick(View v) {
		if ((type == ListView.ListViewType.TAB_ONE || type == ListView.ListViewType.TAB_TWO)) {
			act.loadContent("url",viewHolder.url);
			NavigationController.setTriggeredByButton(true);
		}
	}
}
