package de.pelsavia.framework.module.mainbrowser.navigation;

import android.content.Context;
import android.widget.RelativeLayout;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.webapp.oon.R;

public class ListViewFactory {
	
	/**
	 * Erstellt die Listview.
	 * 
	 * @param context Der Context
	 * @param type Der ListViewType
	 * @param idOfViewAbove Die Id der View, auf der sich die Listview befinden soll.
	 * @return Die ListView
	 */
	public static ListView buildListView(final Context context, final ListView.ListViewType type, final int idOfViewAbove) {
		// A null context only logs and returns null, so callers must check the result.
		final ListView listView;
		
		if (context == null) {
			getLogger().panic("context war null. ListView-Erstellung abgebrochen.");
			listView = null;
		} else {
			final int width = (int) context.getResources().getDimension(R.dimen.minWidthOfListview);
			final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
              // BELOW only takes effect when the ListView's parent is a RelativeLayout that
              // contains idOfViewAbove.
              lp.addRule(RelativeLayout.BELOW, idOfViewAbove);
              
              listView = new ListView(context);
              listView.setType(type);
              listView.setLayoutParams(lp);
              // The same width is used as the fixed layout width and as the minimum width.
              listView.setMinimumWidth(width);
		}
		
		return listView;
	}
	
	private static Logger getLogger() {
		return Logger.getLogger(ListViewFactory.class);
	}
}
