package de.pelsavia.framework.module.ereader.navigation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.ereader.ui.EreaderFlipController;
import de.pelsavia.framework.module.mainbrowser.navigation.Holder;
import de.pelsavia.framework.module.mainbrowser.navigation.ListView;
import de.pelsavia.framework.module.mainbrowser.navigation.ListViewEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter für die Menüeinträge des eReader-Drawers.
 */
public class EreaderAdapter extends BaseAdapter implements ListAdapter {

	private List<String> epaperListValues = null;

	private List<Holder.ViewHolder> items = null;
	
	private EreaderFlipController controller = null;
	
	private EreaderDrawer drawer = null;
	
	/**
	 * Konstruktor
	 */
	public EreaderAdapter(List<String> epaperListValues, EreaderFlipController controller, EreaderDrawer drawer) {
		super();
		this.epaperListValues = epaperListValues;
		this.items = new ArrayList<Holder.ViewHolder>();
		this.controller = controller;
		this.drawer = drawer;
	}

	@Override
	public int getCount() {
		// The count comes from the label list, not from items, which only holds rows already
		// built.
		return epaperListValues.size();
	}

	@Override
	public Object getItem(final int position) {
		// items holds the last row built for each position. Its index matches the adapter position
		// as long as the rows are first built in order.
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		// Without a parent no row can be inflated, so null is returned.
		if (parent == null) {
			getLogger().panic("parent war null - Abbruch.");
			return null;
		}

		// convertView is ignored. Every call inflates a new row whose holder takes the position's
		// place in items, which EreaderDrawer walks for highlighting.
		Holder.ViewHolder viewHolder = new Holder.ViewHolder();
		viewHolder.view = ListViewEntry.doInflate(parent.getContext(), parent, ListView.ListViewType.TAB_EPAPER);
		viewHolder.view.setTag(viewHolder);
		viewHolder.position = position;
		if (position < this.items.size()) {
			this.items.set(position, viewHolder);
		} else {
			this.items.add(viewHolder);
		}
		
		ListViewEntry.initTabEpaper(viewHolder, viewHolder.view, epaperListValues, position);
		viewHolder.view.setOnClickListener(new EreaderOnClickListener(controller, viewHolder, drawer));

		return viewHolder.view;
	}

	/**
	 * Liste items zurückgeben
	 * 
	 * @return items
	 */
	public List<Holder.ViewHolder> getItems() {
		return items;
	}

	private Logger getLogger() {
		return Logger.getLogger(this);
	}

}
