/*
 * Side drawer of the e-reader that lists the menu entries and adjusts them to the connection
 * state. init must run after the layout is inflated. It finds the navigation wrapper, sets its
 * title, builds the list with an EreaderAdapter fed by getListValues and this drawer, and locks
 * the drawer closed. show opens the panel and recolours the rows built so far through
 * setEpaperHighlighting, and triggerMenu switches between show and hide.
 */
package de.pelsavia.framework.module.ereader.navigation;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.ereader.ui.EreaderFlipController;
import de.pelsavia.framework.module.ereader.ui.InteractiveLayerManager;
import de.pelsavia.framework.module.mainbrowser.navigation.Holder;
import de.pelsavia.framework.module.mainbrowser.navigation.ListView;
import de.pelsavia.framework.module.mainbrowser.navigation.ListViewEntry;
import de.pelsavia.framework.module.mainbrowser.navigation.ListViewFactory;
import de.pelsavia.framework.module.mainbrowser.navigation.NavigationDrawer;
import de.pelsavia.framework.utility.StringUtilities;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.List;

public class EreaderDrawer extends DrawerLayout {
	
	private RelativeLayout navigationWrapper;
	
	private ListView listViewEpaper;

	public EreaderDrawer(Context context) {
		super(context);
	}
	
	public EreaderDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public EreaderDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void init(EreaderFlipController controller) {
		// ePaper Navigation Drawer
		navigationWrapper = findViewById(R.id.navigationWrapper);
		// Must follow the lookup above, since it dereferences navigationWrapper.
		setOnClickListenerForDrawer();
		
		// Titel der Navigation
		TextView tabTitle = navigationWrapper.findViewById(R.id.tab_title);
		tabTitle.setText(getTabTitle());
		tabTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
		tabTitle.setGravity(Gravity.CENTER);
		
		// ListView der Navigation hinzufügen
		listViewEpaper = ListViewFactory.buildListView(getContext(), ListView.ListViewType.TAB_EPAPER, R.id.tab);
		listViewEpaper.setAdapter(new EreaderAdapter(getListValues(), controller, this));
		navigationWrapper.addView(listViewEpaper);
		
		// While locked closed, the user cannot swipe the drawer open, but openDrawer in show still
		// opens it from code.
		setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	private String getTabTitle() {
		return StringUtilities.replaceStringPattern(getResources().getString(R.string.epaper), "final_name_epaper", getResources().getString(R.string.final_name_epaper));
	}
	
	private void setOnClickListenerForDrawer() {
		// The empty listener makes the wrapper clickable, so taps on its blank area are consumed
		// instead of reaching the views behind the drawer.
		navigationWrapper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fängt Klicks auf die Navigation ab
			}
			
		});
	}
	
	/**
	 * Row order here is the display order. Seven entries are always present, and the layer and
	 * bookmark entries are added only when their properties are true, so positions shift between
	 * builds. For this reason EreaderOnClickListener matches clicks by text, not by position.
	 */
	private List<String> getListValues() {
		List<String> epaperListValues = new ArrayList<String>();
		
		epaperListValues.add(getResources().getString(R.string.reload_page));
		epaperListValues.add(getResources().getString(R.string.als_pdf_speichern));
		epaperListValues.add(getResources().getString(R.string.suche));
		// Feature wird gesetzt
		if (FcmsProperties.getInstance().getBool("ereader.layers")) {
			// Feature wird benutzt Eintrag anzeigen
			epaperListValues.add(getResources().getString(R.string.interactiveLayer_epaper));
		}
		epaperListValues.add(getResources().getString(R.string.index_anzeigen));
		epaperListValues.add(getResources().getString(R.string.vorschau_oeffnen));
		if (FcmsProperties.getInstance().getBool("bookmark")) {
			epaperListValues.add(getResources().getString(R.string.bookmark_navi_entry));
		}
		// Built with the same pattern replacement that EreaderOnClickListener uses, so the text
		// compared on click equals this label.
		String bibString = StringUtilities.replaceStringPattern(getResources().getString(R.string.meineAusgaben), "bibliothek_reg", getResources().getString(R.string.final_name_bibliothek));
		epaperListValues.add(bibString);
		epaperListValues.add(StringUtilities.replaceStringPattern(getResources().getString(R.string.eReaderSchliessen), "final_name_epaper", getResources().getString(R.string.final_name_epaper)));
		
		return epaperListValues;
	}
	
	public void lock() {
		setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
	
	/**
	 * hide, show and isOpen all use Gravity.START, so the drawer panel has to be laid out at the
	 * start edge.
	 */
	public void hide() {
		closeDrawer(Gravity.START);
	}
	
	public void show() {
		openDrawer(Gravity.START);
		setEpaperHighlighting();
	}
	
	public boolean isOpen() {
		return isDrawerOpen(Gravity.START);
	}
	
	/**
	 * Returns false if anything fails, including when the context is not an Activity. The layer
	 * switch is looked up by ListViewEntry.SWITCH_ID and may be absent.
	 */
	private boolean setEpaperHighlighting() {
		boolean success = true;
		
		try {
			// Schalter für die interaktiven Layer
			Switch switcher = (Switch) ((Activity) this.getContext()).findViewById(ListViewEntry.SWITCH_ID);
			
			// Only rows already built by the adapter's getView are in this list, so rows not yet
			// built are not updated here.
			List<Holder.ViewHolder> itemsEpaper = ((EreaderAdapter) this.listViewEpaper.getAdapter()).getItems();
			String pdf = getResources().getString(R.string.als_pdf_speichern);
			String search = getResources().getString(R.string.suche);
			String interactiveLayerEpaper = getResources().getString(R.string.interactiveLayer_epaper);
			
			// When online, the PDF, search and layer rows get the online text colour, and then
			// every row is enabled with the inactive background. When offline, all rows are first
			// set inactive, and those three rows then get the offline text colour and are
			// disabled.
			if (GlobalState.getInstance().isOnline()) {
				for (Holder.ViewHolder viewHolder : itemsEpaper) {
					if (viewHolder.text.getText().equals(pdf) || viewHolder.text.getText().equals(search) || viewHolder.text.getText().equals(interactiveLayerEpaper)) {
						viewHolder.text.setTextColor(getResources().getColor(R.color.listViewEntry_text_online_color));
						viewHolder.view.setEnabled(true);
					}
				}
				// The switch is shown only when the layer feature is on and the view was found.
				// Its checked state is read again from InteractiveLayerManager each time the
				// drawer opens.
				if (FcmsProperties.getInstance().getBool("ereader.layers") && switcher != null) {
					switcher.setVisibility(View.VISIBLE);
					switcher.setChecked(InteractiveLayerManager.isLayerOn(getContext()));
				}
				final int colorInactive = getResources().getColor(R.color.listViewEntry_inactive);
				for (Holder.ViewHolder viewHolder : itemsEpaper) {
					viewHolder.view.setEnabled(true);
					viewHolder.view.setBackgroundColor(colorInactive);
					if (viewHolder.switcher != null) {
						viewHolder.switcher.setEnabled(true);
					}
				}
			} else {
				if (FcmsProperties.getInstance().getBool("ereader.layers") && switcher != null) {
					switcher.setVisibility(View.GONE);
				}
				
				NavigationDrawer.setAllListViewEntriesToInactive(itemsEpaper);
				for (Holder.ViewHolder viewHolder : itemsEpaper) {
					if (viewHolder.text.getText().equals(pdf) || viewHolder.text.getText().equals(search) || viewHolder.text.getText().equals(interactiveLayerEpaper)) {
						viewHolder.text.setTextColor(getResources().getColor(R.color.listViewEntry_text_offline_color));
						viewHolder.view.setEnabled(false);
					}
				}
			}
			
		} catch (Exception e) {
			Logger.getLogger(EreaderDrawer.class).error(e);
			success = false;
		}
		
		return success;
	}
	
	public void triggerMenu(){
		Logger.getLogger(EreaderDrawer.class).debug("triggerMenu");
		
		if(this.isOpen()){
			hide();
		}else{
			show();
		}
		
	}
	
}
