/*
 * Builds the rows of the navigation lists and fills a Holder.ViewHolder with each row's text,
 * icon, link and widgets, picking the row layout by ListView.ListViewType. doInflate makes the
 * empty row view. initComponents fills rows for the first two tabs from the NavigationController's
 * title, icon and path lists. initTabEpaper fills ePaper rows from a plain string list. When the
 * "ereader.layers" property is on, the row whose text matches the interactive-layer string also
 * gets a Switch from initSwitch. That switch stores its state in shared preferences and turns the
 * layer on or off in the EreaderActivity's flip controller.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.ereader.activity.EreaderActivity;
import de.pelsavia.framework.module.ereader.ui.EreaderFlipController;
import de.pelsavia.framework.module.ereader.ui.InteractiveLayerManager;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasse welche die Eintraege in der Liste repraesentiert.
 */
public class ListViewEntry {
	
	/**
	 * Fixed view id that initSwitch gives every interactive-layer switch it creates.
	 */
	public static final int SWITCH_ID = 100100;
	
	/*
	 * Inflated jeweils eine View fuer einen Eintrag.
	 * Der Typ bestimmt welches Layout verwendet wird.
	 */
	public static View doInflate(final Context context, final ViewGroup parent, final ListView.ListViewType type) {
		final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View inflatedView = null;
		
		// The view is inflated with attachToRoot false, so the parent's layout params apply but
		// the row is not added to the parent here.
		switch (type) {
			case TAB_ONE:	 inflatedView 	= inflater.inflate(R.layout.list_item, parent, false); 			break;
			case TAB_TWO:	 inflatedView 	= inflater.inflate(R.layout.list_item_tab_mehr, parent, false);
									  			 break;
			case TAB_EPAPER: inflatedView 	= inflater.inflate(R.layout.list_item_tab_epaper, parent, false); 	break;
			// For an unmatched type, only a panic is logged and the method returns null, so
			// callers must handle a null view.
			default: getLogger().panic("Konnte das Objekt nicht zuordnen.");	break;			
		}
	
		return inflatedView;
	}
	
	/**
	 * Initialisiert die Komponenten eines Eintrags je nach Typ.
	 * @param navigationsController
	 * @param viewHolder
	 * @param type
	 * @param position
	 */
	protected static void initComponents(final NavigationController navigationsController, final Holder.ViewHolder viewHolder, final ListView.ListViewType type, int position) {
		
		// On any null input, only an error is logged and no holder field is set.
		if (navigationsController == null || viewHolder == null || viewHolder.view == null) {
			getLogger().error("Fehler beim Initialisieren der ListViewEntry-Komponenenten");
		} else {
			// Only TAB_ONE and TAB_TWO are handled here; any other type leaves the holder
			// untouched, and ePaper rows are filled through initTabEpaper instead.
			if (type.equals(ListView.ListViewType.TAB_ONE)) 
				initTabOne(viewHolder, viewHolder.view, navigationsController, position);
			
			else if(type.equals(ListView.ListViewType.TAB_TWO))
				initTabTwo(viewHolder, viewHolder.view, navigationsController, position);
		}
	}
		
	/*
	 * Initialisiere Tab 1
	 */
	private static void initTabOne(final Holder.ViewHolder viewHolder, final View inflatedView, final NavigationController navigationsController, final int position) {
		viewHolder.text 		= inflatedView.findViewById(R.id.text);
		viewHolder.position 	= position;	
		viewHolder.image 		= inflatedView.findViewById(R.id.icon);
		
		// The title is read with no size check, so position must be below the size of titleArray.
		// The icon and path lists below are checked, and a miss is only logged.
		viewHolder.text.setText(navigationsController.getStringsFirstTab().titleArray.get(position));
		viewHolder.text.setTextColor(inflatedView.getResources().getColor(R.color.listViewEntry_inactive_text));
		
		/**
		 * holt die entsprechenden images aus der imagelist
		 */
		final ArrayList<Drawable> drawables = navigationsController.getIconsFirstTab().getDrawableList();	
		final ArrayList<String> urls 		= navigationsController.getStringsFirstTab().getPfadeArray();

			// If there is no drawable for this position, setImageDrawable is not called, so the
			// ImageView keeps whatever image it already shows.
			if (drawables != null) {
				if (drawables.size() > position) { 
					viewHolder.image.setImageDrawable(drawables.get(position)); 
				} else {
					getLogger().error("initTabOne - Zugriff auf die Icons-Liste fehlgeschlagen, da drawables.size() -> "+ drawables.size() + " position -> " + position);
				}
			} else {
				getLogger().error("initTabOne - Zugriff auf die Icons-Liste fehlgeschlagen, da drawables -> " + drawables);
			}
			
		// The url the click listener loads comes from here; if the position is past the path list,
		// viewHolder.url is not assigned.
		if (urls != null) {
			if (urls.size() > position) {
				viewHolder.url = urls.get(position);
			} else {
				getLogger().panic("initTabOne - Zugriff auf die Icons-Liste fehlgeschlagen, da urls.size() -> "+ urls.size() + " position -> " + position);
			}
		} else {
			getLogger().panic("initTabOne - Zugriff auf die Urls-Liste fehlgeschlagen, da urls -> " + urls);
		}
		
	}

	/*
	 * Initialisiere Tab 2
	 */
	private static void initTabTwo(final Holder.ViewHolder viewHolder, final View inflatedView, final NavigationController navigationsController, final int position) {
		
		final ArrayList<String> urls = navigationsController.getStringsSecondTab().getPfadeArray();
		
		viewHolder.text = inflatedView.findViewById(R.id.text_tab2);
		viewHolder.position = position;	
		
		// As in tab one, the title lookup has no bounds check, while the path lookup below does.
		viewHolder.text.setText(navigationsController.getStringsSecondTab().titleArray.get(position));
		viewHolder.text.setTextColor(inflatedView.getResources().getColor(R.color.listViewEntry_inactive_text));
		
		if (urls != null) {
			if (urls.size() > position) {
				viewHolder.url = urls.get(position);
			} else {
				getLogger().error("initTabTwo - Zugriff auf die Urls-Liste fehlgeschlagen, da urls.size() -> "+ urls.size() + " position -> " + position);
			}
		} else {
			getLogger().error("initTabTwo - Zugriff auf die Urls-Liste fehlgeschlagen, da urls -> " + urls);
		}
	}

	/**
	 * Initialisiert die ePaper-Tabs
	 * @param viewHolder
	 * @param inflatedView
	 * @param content
	 * @param position
	 */
	public static void initTabEpaper(final Holder.ViewHolder viewHolder, final View inflatedView, final List<String> content, int position) {
		viewHolder.text = inflatedView.findViewById(R.id.text_tab_epaper);
		viewHolder.position = position;	
		// The progress bar and button are only looked up and stored here; this method does not
		// configure them.
		viewHolder.progressBar = inflatedView.findViewById(R.id.mProgressbar);
		viewHolder.button = inflatedView.findViewById(R.id.mButton);
		
		// If content is null or too short, the text is left unset, and the interactive-layer
		// comparison below runs against whatever text the view already holds.
		if (content != null) {
			if (content.size() > position)
				viewHolder.text.setText(content.get(position));
			else
				getLogger().error("initTabEpaper - Zugriff auf die Content-Liste fehlgeschlagen, da content.size() -> "+ content.size() + " position -> " + position);
		} else {
			getLogger().error("initTabEpaper - Zugriff auf die content-Liste fehlgeschlagen, da content -> " + content);
		}
		
		// The switch is added only when layers are enabled and this row's text equals the
		// interactive-layer string resource, so at most the matching row gets one.
		if (FcmsProperties.getInstance().getBool("ereader.layers")) {
			if (viewHolder.text.getText().equals(inflatedView.getResources().getString(R.string.interactiveLayer_epaper))) {
				
				// Switch
				viewHolder.switcher = ListViewEntry.initSwitch(inflatedView.getContext());
				
				// The ePaper row layout's root must be a RelativeLayout, because initSwitch builds
				// RelativeLayout.LayoutParams for the switch.
				RelativeLayout root = (RelativeLayout) inflatedView;
	        	root.addView(viewHolder.switcher);
	        	
	        	// The listener is removed before setChecked so that restoring the saved state does
	        	// not fire it, which would rewrite the preference and show a toast.
	        	viewHolder.switcher.setOnCheckedChangeListener(null);
	        	viewHolder.switcher.setChecked(InteractiveLayerManager.isLayerOn(inflatedView.getContext()));
	        	viewHolder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(	CompoundButton buttonView, final boolean isChecked) {
						// The state is stored as the string "true" or "false".
						SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.EPAPER_INTERACTIVE_LAYER, String.valueOf(isChecked));
						
						if (isChecked) {
			    			SystemInterface.showToast(inflatedView.getContext(), "Die Lesehilfe wurde eingeschaltet", Toast.LENGTH_SHORT);
			    		} else {
			    			SystemInterface.showToast(inflatedView.getContext(), "Die Lesehilfe wurde ausgeschaltet", Toast.LENGTH_SHORT);
			    		}
						
						// The layer is switched live only when the row's context is an
						// EreaderActivity that already has a controller; otherwise only the
						// preference and toast change.
						if (inflatedView.getContext() != null && ((EreaderActivity) inflatedView.getContext()).getEreaderController() != null) {
							EreaderFlipController flipController = ((EreaderActivity) inflatedView.getContext()).getEreaderController();
			    			
			    			if (isChecked) {
			    				flipController.enableInteractiveLayer();
			    			} else {
			    				flipController.disableInteractiveLayer();
			    			}
			    		}
						
						
					}
				});
			}
			
			
		}
		
		// Runs for every ePaper row, whether or not a switch was added.
		viewHolder.text.setTextColor(inflatedView.getResources().getColor(R.color.listViewEntry_inactive_text));
	}

	private static Switch initSwitch(final Context context) {
		
		Switch switcher = new Switch(context);
		switcher.setId(SWITCH_ID);
		switcher.setTextOff(context.getResources().getString(R.string.interactiveLayer_aus_epaper));
		switcher.setTextOn(context.getResources().getString(R.string.interactiveLayer_an_epaper));
		
		// On versions below Jelly Bean the switch keeps the default thumb.
		if (BaseClass.androidVersion >= Build.VERSION_CODES.JELLY_BEAN) {
			switcher.setThumbDrawable(context.getResources().getDrawable(R.drawable.epaper_switch_background));
		}

		// The minimum height and layout height both come from list_item_height, so the switch
		// spans one row's height, matches the parent's width inside equal left and right margins,
		// and is centred vertically.
		switcher.setMinHeight((int) context.getResources().getDimension(R.dimen.list_item_height));
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.list_item_height));
		
		int marginLeftRight = (int) context.getResources().getDimension(R.dimen.list_item_ImageView_marginLeft);
		
		params.setMargins(marginLeftRight, 0, marginLeftRight, 0);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		switcher.setLayoutParams(params);
		
		return switcher;
	}
	
	private static Logger getLogger() { return Logger.getLogger(ListViewEntry.class); }
	
}
