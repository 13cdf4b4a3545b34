/*
 * Builds and drives a two-tab side navigation drawer whose tabs, dividers, titles and list views
 * are created in code and added to the pane found as R.id.navigationWrapper. The tab visibility
 * flags and tab count in ValueContainerNavigation decide which tabs and lists are attached.
 * setHighlighting reads the main WebView's URL and searches both tabs' path arrays in four rounds:
 * absolute, path, host, then substring. It then shows the tab that matched and marks the matching
 * list entry. setNavigationController must be called before inflateLayout, and inflateLayout
 * before any highlighting or tab switching, because these steps read the controller and the views
 * built there.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.ui.ActionbarController;
import de.pelsavia.framework.utility.web.UrlParser;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawer extends DrawerLayout {
	
	
	/**
	 * Shared by every drawer instance; openNavigation refuses to open while it is true, and it
	 * starts true with nothing in this class clearing it.
	 */
	public volatile static boolean disabled = true;
	/**
	 * Tab indexes: they also index nameOfTabs and serve as case labels in highlightListViewEntry,
	 * so they must stay constant expressions and match the order of the titles.
	 */
	private final int		tabNumberCategories				= 0;
	private final int 		tabNumberMore					= 1;
	private RelativeLayout 	navigationWrapper				= null;
	private RelativeLayout 	tabLayoutCategories				= null;
	private RelativeLayout 	tabLayoutMore					= null;
	private NavigationController navigationsController	= null;
	/**
	 * Tab titles in tab-number order; adjustTabs uses its length as the number of tabs to disable.
	 */
	String[]				nameOfTabs						= null;

	private ListView 		listViewCategories = null;
	private ListView 		listViewMore = null;

	/**
	 * Only the first setHighlighting call forces the categories tab active before the URL-based
	 * choice runs.
	 */
	private boolean 		firstOpen						= true;
	
	/**
	 * Every constructor loads the titles, so they exist before inflateLayout builds the tabs.
	 */
	public NavigationDrawer(final Context context) {
		super(context);
		initTabValues(context);
	}

	public NavigationDrawer(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initTabValues(context);
	}

	public NavigationDrawer(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		initTabValues(context);
	}


	/**
	 * Index 0 is the categories title and index 1 the second tab's title, matching
	 * tabNumberCategories and tabNumberMore.
	 */
	private void initTabValues(Context context) {
		nameOfTabs = new String[]{context.getResources().getString(R.string.kategorien),
		                          			context.getResources().getString(R.string.mehr)};
	}

	/**
	 * Call once, after the drawer's layout is inflated and after setNavigationController; the
	 * click wiring needs the tab layouts that initUi creates.
	 */
	public void inflateLayout() {
		initUi();
		setupClickEventsOnTabs();
	}




	private void initUi() {
		// If the layout has no navigationWrapper this is null, and the listener and addView calls
		// below throw.
		navigationWrapper = findViewById(R.id.navigationWrapper);

		setOnClickListenerForDrawer();

		// Both tab layouts are always created, even for a disabled tab, because the text, click
		// and color code touch both.
		tabLayoutCategories = new RelativeLayout(this.getContext());
		tabLayoutMore 		= new RelativeLayout(this.getContext());

		int calculatedWidth = getWidthOfTabs();
		int height = (int) getResources().getDimension(R.dimen.tab_height);
		// A single LayoutParams instance is shared by both tabs, so they always have the same
		// width and height.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(calculatedWidth, height);

		tabLayoutCategories.setLayoutParams(lp);
		tabLayoutMore.setLayoutParams(lp);

		/* zeichne einen trennungsstrich zwischen den tabs */
		if (ValueContainerNavigation.tabCounter > 1) {
			// The first tab gets its divider on its right edge and the second on its left, so both
			// draw a line at their shared border.
			setDividerToTabs(tabLayoutCategories, true);
			setDividerToTabs(tabLayoutMore, false);
		}

		/* vorbereiten, um die tabs nebeneinander darzustellen */
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// A LinearLayout defaults to horizontal orientation, which places the tabs side by side.
		final LinearLayout tabsWrapper = new LinearLayout (getContext());
		/* eine Id muss gesetzt werden, damit die listview da angehangen werden können */
		tabsWrapper.setId(19780908);
		// The list views are later placed relative to this fixed id, so it must not clash with
		// another id in the pane.
		tabsWrapper.setLayoutParams(lp2);

		addTabsToLayout(tabsWrapper);

		navigationWrapper.addView(tabsWrapper);
		
		// The lists are built after the tabs are attached and are anchored to the wrapper's id, so
		// they sit under the tab row.
		initListViews(tabsWrapper.getId());

		// Titles are added last and land above the divider views, because RelativeLayout draws
		// later children on top.
		integrateTextViewsInTabs(nameOfTabs);
	}





	/**
	 * A disabled tab's layout is still created but never attached, so it takes no space in the
	 * row.
	 */
	private void addTabsToLayout(LinearLayout tabsWrapper) {

		if ((ValueContainerNavigation.shouldFirstTabEnabled)) {
			tabsWrapper.addView(tabLayoutCategories);
		}

		if ((ValueContainerNavigation.shouldSecondTabEnabled)) {
			tabsWrapper.addView(tabLayoutMore);
		}
	}



	/**
	 * With one tab, the tab takes the full list width. With two, the width is rounded half up: a
	 * width of 301 px gives (int)(150.5 + 0.5) = 151. Any other count logs an error and returns 0,
	 * giving zero-width tabs.
	 */
	private int getWidthOfTabs() {
		/* dim entspricht der Breite der Navi */
		int fullwidth = (int) getContext().getResources().getDimension(R.dimen.minWidthOfListview);
		int width = 0;
		
		if (ValueContainerNavigation.tabCounter == 1) {
			width = fullwidth;
		} else if (ValueContainerNavigation.tabCounter == 2) {
			/* runde richtig, lasse keine Nachkommastelle über */
			width = (int) ((fullwidth / 2.0) + 0.5);
		} else {
			getLogger().error("Fehler bei Berechnung der Tab-Breite: ValueContainerNavigation.tabCounter -> " + ValueContainerNavigation.tabCounter);
		}
		
		return width;
	}

	/**
	 * Registering a listener makes the wrapper clickable, so taps on empty parts of the pane are
	 * consumed there; the empty body does nothing else.
	 */
	private void setOnClickListenerForDrawer() {
		/* fängt Klicks auf den Navigationsbereich ab */
		navigationWrapper.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { } });
	}

	/**
	 * Both lists are always built against the same anchor id. Only the enabled ones get an
	 * adapter, a divider and a place in the layout.
	 */
	private void initListViews(int id) {

		listViewCategories = ListViewFactory.buildListView(getContext(), ListView.ListViewType.TAB_ONE, id);
		listViewMore = ListViewFactory.buildListView(getContext(), ListView.ListViewType.TAB_TWO, id);

		if (ValueContainerNavigation.shouldFirstTabEnabled) {
			// The adapter takes the controller, so setNavigationController must have run before
			// this point.
			listViewCategories.setAdapter(new Adapter(getNavigationsController(), ListView.ListViewType.TAB_ONE));
			listViewCategories.setDivider(getResources().getDrawable(R.drawable.listview_divider_color));
			listViewCategories.setDividerHeight((int) getResources().getDimension(R.dimen.listViewDividerHeight));
		}

		if (ValueContainerNavigation.shouldSecondTabEnabled) {

			listViewMore.setAdapter(new Adapter(getNavigationsController(), ListView.ListViewType.TAB_TWO));
			listViewMore.setDivider(getResources().getDrawable(R.drawable.listview_divider_color));
			listViewMore.setDividerHeight((int) getResources().getDimension(R.dimen.listViewDividerHeight));
			
		}

		addListViewsToLayout();
	}


	/**
	 * Lists are added in tab order and both overlap under the tab row; visibility set by enableTab
	 * and disableTab decides which one shows.
	 */
	private void addListViewsToLayout() {

		if (ValueContainerNavigation.shouldFirstTabEnabled) {
			navigationWrapper.addView(listViewCategories);
		}

		if (ValueContainerNavigation.shouldSecondTabEnabled) {
			navigationWrapper.addView(listViewMore);
		}
	}



	/**
	 * One TextView is built per title, but only indexes 0 and 1 are attached. The array therefore
	 * needs at least two entries or get(1) throws. A null or empty array only logs and leaves the
	 * tabs without text.
	 */
	private void integrateTextViewsInTabs(String[] tabs) {
		if (tabs == null || tabs.length == 0) {
			getLogger().panic("konnte keine Tabs erstellen.");
		} else {
			ArrayList<TextView> tabArray = new ArrayList<TextView>();

			// Shared by all title views; CENTER_IN_PARENT centers each title inside its tab.
			RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lpText.addRule(RelativeLayout.CENTER_IN_PARENT);

			for (int i = 0; i < tabs.length; i++) {
				TextView txt = new TextView(getContext());
				txt.setTextColor(getResources().getColor(R.color.textColorTextViewTab));
				txt.setGravity(Gravity.CENTER);
				txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
				txt.setText(tabs[i]);
				txt.setLayoutParams(lpText);

				tabArray.add(txt);
			}

			/* fügt Text ins tab-layout ein */
			tabLayoutCategories.addView(tabArray.get(0));
			tabLayoutMore.addView(tabArray.get(1));
		}
	}





	/**
	 * Adds a full-height strip of tabDividerWidth, colored R.color.weiss, to one side of the given
	 * tab layout.
	 */
	private void setDividerToTabs(RelativeLayout parent, boolean alignRight) {
		int width = (int) getResources().getDimension(R.dimen.tabDividerWidth);

		// The height is MATCH_PARENT, so the divider spans the full tab height.
		RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
		if (alignRight) {
			borderParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			borderParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}

		View border = new View(getContext());		
		border.setBackgroundColor(getResources().getColor(R.color.weiss));
		border.setLayoutParams(borderParams);
		parent.addView(border);
	}


	/**
	 * Tapping a tab shows its list and hides the other; enableTab and disableTab quietly skip a
	 * tab whose visibility flag is off.
	 */
	private void setupClickEventsOnTabs() {

		tabLayoutCategories.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableTab(NavigationDrawer.this.tabNumberCategories);
				disableTab(NavigationDrawer.this.tabNumberMore);

			}
		});

		tabLayoutMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enableTab(NavigationDrawer.this.tabNumberMore);
				disableTab(NavigationDrawer.this.tabNumberCategories);
			}
		});
	}

	/**
	 * Reports only the drawer on the START edge, which is where the navigation opens.
	 */
	public boolean isNavigationShown() {
		return isDrawerOpen(Gravity.START);
	}

	/**
	 * Closes only when NavigationController reports a button trigger, swapping the two menu icons
	 * first. It then clears the trigger so the next call without a button press leaves the drawer
	 * alone.
	 */
	public void closeNavigation() {

		if (!NavigationController.isTriggeredByButton()) {
			getLogger().debug("Öffnen über Slide, daher lassen wir die Navi zu.");
		} else {
			// The context must be an Activity, or the cast throws; the icon arguments are passed
			// in the reverse order from openNavigation.
			ActionbarController.changeMenuIcon(
					((Activity) getContext()).findViewById(R.id.ic_menu_inaktiv),
					((Activity) getContext()).findViewById(R.id.ic_menu_aktiv));
			closeDrawer(Gravity.START);
			NavigationController.setTriggeredByButton(false);
		}
	}


	/**
	 * disabled is checked first, so while loading is unfinished even a button trigger is ignored
	 * and the trigger flag stays set.
	 */
	public void openNavigation() {

		if (NavigationDrawer.disabled) {
			getLogger().error("Kann die Navi noch nicht öffnen, da der Ladevorgang der Navi-Werte noch nicht beendet ist.");
		} else if (!NavigationController.isTriggeredByButton()) {
			getLogger().debug("Schließen über Slide, daher lassen wir die Navi offen.");
		} else {
			ActionbarController.changeMenuIcon(
					((Activity) getContext()).findViewById(R.id.ic_menu_aktiv),
					((Activity) getContext()).findViewById(R.id.ic_menu_inaktiv));
			openDrawer(Gravity.START);
			NavigationController.setTriggeredByButton(false);
		}
	}


	/**
	 * Entry point for highlighting; any exception is logged instead of propagating to the caller.
	 */
	public void setHighlighting() {
		try {
			/* beim ersten Öffnen wird der Tab 1 aktiviert */
			if(firstOpen) {
				enableTab(tabNumberCategories);
				disableTab(tabNumberMore);

				firstOpen = false;
			}

			// Runs after the first-open default, so the URL-based choice can still switch away
			// from the categories tab.
			setMainBrowserHighlighting();
		} catch (Exception e) {
			getLogger().error(e);
		}
	}


	private void setMainBrowserHighlighting() {
		try {
			if (!GlobalState.getInstance().isOnline()) {
				setOfflineHighlighting();
			} else {
				/* setze Highlighting, angepasst an die Url, auf der wir uns befinden */
				int tab[] = adjustTabs();
				// tab[0] is the tab number and tab[1] the list position; with no match both stay
				// 0, so the first categories entry is marked.
				highlightListViewEntry(tab[0], tab[1]);
			}
		} catch (Exception e) {
			getLogger().panic(e);
		}
	}




	/**
	 * Re-checks the online state, paints every entry in the offline text color, then lets
	 * adjustTabs pick the visible tab.
	 */
	private void setOfflineHighlighting() {
		getLogger().debug("setze Offline-Highlighting");
		if (!GlobalState.getInstance().isOnline()) {
			try {
				int textColorOffline = getResources().getColor(R.color.listViewEntry_text_offline_color);

				ArrayList<Holder.ViewHolder> itemsCat 	= ((Adapter) listViewCategories.getAdapter()).getItems();
				ArrayList<Holder.ViewHolder> itemsMore = null;
				if (ValueContainerNavigation.shouldSecondTabEnabled) {
					itemsMore	=  ((Adapter) listViewMore.getAdapter()).getItems();
				}

				for (Holder.ViewHolder item : itemsCat) {
					item.text.setTextColor(textColorOffline);
				}

				if (ValueContainerNavigation.shouldSecondTabEnabled) {
					for (Holder.ViewHolder item : itemsMore) {
						item.text.setTextColor(textColorOffline);
					}
				}

				// Called only to switch tabs; its result is ignored, so no entry gets the active
				// highlight while offline.
				adjustTabs();
			}
			catch (Exception e) {
				getLogger().error(e);
			}
		}
	}




	/**
	 * Shows the tab chosen from the URL and disables every other index in nameOfTabs; with two
	 * titles that is exactly the other tab.
	 */
	private int[] adjustTabs() {
		getLogger().info("adjustTabs");
		/*
		 * bestimme den zu highlighenden tab
		 */
		int tab[] 		= getCurrentTabAndListViewEntry();
		int tabEnabled 	= tab[0];

		enableTab(tabEnabled);

		for (int i=0; i < nameOfTabs.length; i++) {

			if (i != tabEnabled) {
				disableTab(i);
			}
		}

		return tab;
	}



	/**
	 * Recolors the tab background and title and makes its list visible; unknown tab numbers only
	 * log.
	 */
	private void enableTab(int tab) {
		if (tab == tabNumberCategories) {
			if (ValueContainerNavigation.shouldFirstTabEnabled) {
				changeTabColorToActive(tabLayoutCategories);
				changeTextColorOfTab(tabLayoutCategories, true);

				if (listViewCategories == null) {
					getLogger().error("Fehler enableTab: tab -> " + tab + ", listViewCategories -> " + listViewCategories);
				} else {
					listViewCategories.setVisibility(View.VISIBLE);
				}
			}
		} else if (tab == tabNumberMore) {
			if (ValueContainerNavigation.shouldSecondTabEnabled) {
				changeTabColorToActive(tabLayoutMore);
				changeTextColorOfTab(tabLayoutMore, true);

				if (listViewMore == null) {
					getLogger().error("Fehler enableTab: tab -> " + tab + ", listViewMore -> " + listViewMore);
				} else {
					listViewMore.setVisibility(View.VISIBLE);
				}
			}
		} else {
			getLogger().error("es der Tab: " + tab + " nicht zugeordnet werden.");
		}
	}


	/**
	 * Reverse of enableTab, setting the list to INVISIBLE. The list view is used without a null
	 * check, so inflateLayout must already have run.
	 */
	private void disableTab(int tab) {
		if (tab == tabNumberCategories) {
			if (ValueContainerNavigation.shouldFirstTabEnabled) {
				changeTabColorToInactive(tabLayoutCategories);
				changeTextColorOfTab(tabLayoutCategories, false);

				listViewCategories.setVisibility(View.INVISIBLE);
			}
		} else if (tab == tabNumberMore) {
			if (ValueContainerNavigation.shouldSecondTabEnabled) {
				changeTabColorToInactive(tabLayoutMore);
				changeTextColorOfTab(tabLayoutMore, false);

				listViewMore.setVisibility(View.INVISIBLE);
			}
		} else {
			getLogger().error("es der Tab: " + tab + " nicht zugeordnet werden.");
		}
	}




	/**
	 * Only TextView children are recolored, so the divider View added by setDividerToTabs keeps
	 * its color.
	 */
	private void changeTextColorOfTab(ViewGroup tabLayout, boolean isActive) {
		try {
			if (tabLayout == null) {
				getLogger().error("Konnte die Textfarbe nicht einstellen: viewGroup -> " + tabLayout);
			} else {

				for (int i = 0; i < tabLayout.getChildCount(); i++) {
					View v = tabLayout.getChildAt(i);

					if (v instanceof TextView) {
						if (isActive) {
							((TextView) v).setTextColor(tabLayout.getResources().getColor(R.color.tab_active_text));
						} else {
							((TextView) v).setTextColor(tabLayout.getResources().getColor(R.color.tab_inactive_text));
						}
					}
				}
			}
		} catch (Exception e) {
			getLogger().error(e);
		}
	}




	/**
	 * Null views are logged rather than thrown, so a missing tab layout never stops the tab
	 * switch.
	 */
	private void changeTabColorToActive(View view) {
		try {
			if (view == null) {
				getLogger().error("Die View war null");
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.tab_active));
			}
		} catch (Exception e) {
			getLogger().error(e);
		}
	}



	private void changeTabColorToInactive(View view) {
		try {
			if (view == null) {
				getLogger().error("Die View war null");
			} else {
				view.setBackgroundColor(getResources().getColor(R.color.tab_inactive));
			}
		} catch (Exception e) {
			getLogger().error(e);
		}
	}




	/**
	 * First resets every entry in each enabled tab to inactive. It then takes the title at the
	 * given position from the controller's value container and marks the first list item whose
	 * text equals it, so with duplicate titles the earliest one wins. A position past the title
	 * list throws, and setMainBrowserHighlighting catches it.
	 */
	private void highlightListViewEntry(int tab, int position) {
		getLogger().info("highlightListViewEntry: " + tab + " position: " + position);
		ArrayList<Holder.ViewHolder> itemsCat = null;
		ArrayList<Holder.ViewHolder> itemsMore = null;
		// Requires setNavigationController to have been called, or this dereference throws.
		ValueContainerNavigation valuesContainer = navigationsController.getValueContainerNavigation();

		if (ValueContainerNavigation.shouldFirstTabEnabled) {
			itemsCat	= ((Adapter) listViewCategories.getAdapter()).getItems();
			/* setze erstmal alle Einträge auf inaktiv, bevor wir den Aktiven wieder auf aktiv setzen */
			setAllListViewEntriesToInactive(itemsCat);
		}

		if (ValueContainerNavigation.shouldSecondTabEnabled) {
			itemsMore	=  ((Adapter) listViewMore.getAdapter()).getItems();
			/* setze erstmal alle Einträge auf inaktiv, bevor wir den Aktiven wieder auf aktiv setzen */
			setAllListViewEntriesToInactive(itemsMore);
		}



		switch (tab) {
		case tabNumberCategories:
			if (ValueContainerNavigation.shouldFirstTabEnabled) {
				String valueFirstTab 	= valuesContainer.getStringsFirstTab().getTitleArray().get(position);

				for (Holder.ViewHolder item : itemsCat) {
					if (item.text.getText().equals(valueFirstTab)) {

						setListViewEntryToActive(item);
						break;
					}
				}
			}
			break;

		case tabNumberMore:
			if (ValueContainerNavigation.shouldSecondTabEnabled) {
				
				String valueSecondTab 	= valuesContainer.getStringsSecondTab().getTitleArray().get(position);

				for (Holder.ViewHolder item : itemsMore) {
					if (item.text.getText().equals(valueSecondTab)) {
						setListViewEntryToActive(item);
						break;
					}
				}

			}
			break;

			default:
				getLogger().error("Konnte den Tab: " + tab + " nicht zuordnen");
				break;
		}
	}



	/**
	 * The active background is read as a string resource and parsed with Color.parseColor; any
	 * failure is logged and the remaining steps are skipped.
	 */
	private void setListViewEntryToActive(Holder.ViewHolder vh) {
		getLogger().info("setListViewEntryToActive: " + vh.text.getText());
		try {
			String colorActive = getResources().getString(R.color.listViewEntry_active);
			vh.view.setBackgroundColor(Color.parseColor(colorActive));
			vh.text.setTextColor(getResources().getColor(R.color.listViewEntry_active_text));

			if (vh.image != null) {
				// A null icon, for example from a missing file, leaves the entry's current image
				// unchanged.
				Drawable icon = getDrawableForActiveEntry(vh);
				if (icon != null) {
					vh.image.setImageDrawable(icon);
				}
			}
		} catch (Exception e) {
			getLogger().error(e);
		}
	}




	/**
	 * Loads the active icon file for the holder's position; Drawable.createFromPath gives null
	 * when the file cannot be decoded, and thrown errors are logged and also give null.
	 */
	private Drawable getDrawableForActiveEntry(Holder.ViewHolder vh) {
		Drawable drawable = null;
		try {
			drawable =  Drawable.createFromPath(new NavigationDirFactory().getNaviIconActive(vh.position).getAbsolutePath());
		} catch (Exception e) {
			getLogger().error(e);
		}

		return drawable;
	}




	/**
	 * Static so it works on any holder list without a drawer instance. The try wraps the whole
	 * loop, so an exception on one item leaves the rest of the items unchanged.
	 */
	public static void setAllListViewEntriesToInactive(final List<Holder.ViewHolder> vh) {
		Logger.getLogger(NavigationDrawer.class).debug("setAllListViewEntriesToInactive");
		try {
			for (final Holder.ViewHolder item : vh) {
				final String colorInactive = item.view.getResources().getString(R.color.listViewEntry_inactive);
				item.view.setBackgroundColor(Color.parseColor(colorInactive));
				item.text.setTextColor(item.view.getResources()
						.getColor(R.color.listViewEntry_inactive_text));

				if (item.image != null) {
					final Drawable icon = getDrawableForInactiveEntry(item);
					if (icon != null) {
						item.image.setImageDrawable(icon);
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(NavigationDrawer.class).error(e);
		}
	}

	/**
	 * Inactive counterpart of getDrawableForActiveEntry, built the same way from the holder's
	 * position.
	 */
	private static Drawable getDrawableForInactiveEntry(Holder.ViewHolder vh) {
		Drawable drawable = null;
		try {
			drawable =  Drawable.createFromPath(new NavigationDirFactory().getNaviIconInactive(vh.position).getAbsolutePath());
		} catch (Exception e) {
			Logger.getLogger(NavigationDrawer.class).error(e);
		}

		return drawable;
	}




	/**
	 * 
	 * @return die aktuelle Url des Browsers
	 */
	private String findCurrentUrl() {
		getLogger().debug("findCurrentUrl");

		Activity act = null;
		try {
			// A non-Activity context leaves act null, and the method then returns the empty string
			// below.
			act 		=  (Activity) 		getContext();
		} catch (ClassCastException e) {
			getLogger().panic("Konnte die Url nicht abfragen, da");
		}

		// Returns "" when the context is not an Activity, the main WebView is absent or has no
		// address yet. Otherwise it returns whatever WebView.getUrl gives back.
		String url = "";

		if (act == null) {
			return url;
		} else {
			// The URL always comes from the view with id mainWebView in the drawer's Activity.
			WebView webView = act.findViewById(R.id.mainWebView);
			if (webView == null || webView.getUrl() == null) {
				return url;
			} else {
				url = webView.getUrl();
			}
		}

		return url;
	}


	/**
	 * 
	 * @return array. Erster Integer ist Tab, zweiter Integer die Listposition des Highlighteneintrags
	 */
	private int[] getCurrentTabAndListViewEntry() {
		// The result starts as {0, 0}, the first categories entry, and stays so when nothing
		// matches or a string list is missing. Each match round tries the first tab before the
		// second, and a stronger round beats a weaker one in any tab. If the URL path-matches a
		// second-tab entry and only substring-matches a first-tab entry, the second tab wins.
		getLogger().debug("highlightTab");

		int 		index 	= -1;
		int[]		result 	= new int[2];

		// Both string containers must be present even when one tab is disabled; otherwise no
		// search runs.
		if (navigationsController.getStringsFirstTab() != null && navigationsController.getStringsSecondTab() != null) {
			String url = findCurrentUrl();

			// Die Einträge im PfadArray werden vom ersten Eintrag an durchlaufen, der erste passende Eintrag gewinnt.
			// Die Reihenfolge der Einträge ist daher entscheidend.

			/* Sonderbehandlung für HomePage */
			if (url.equals(BaseClass.getInstance().getBaseDomainWithScheme())) {
				getLogger().debug("die Url matcht genau auf die Home-Url, daher wird der erste Eintrag in Tab 1 gehighlighted");
				// The exact home URL always maps to the first categories entry, whatever the path
				// arrays contain.
				result = buildResultArray(tabNumberCategories, 0);
			} else {


				/********** Absolute Match **********/

				index = browsingForUrl(url, ValueContainerNavigation.shouldFirstTabEnabled, navigationsController.getStringsFirstTab().getPfadeArray(), UrlMatching.ABSOLUTE);

				// browsingForUrl returns -1 for no match and for a disabled tab, so a disabled tab
				// never wins a round.
				if (index != -1) {
					result = buildResultArray(tabNumberCategories, index);

				} else {
					index = browsingForUrl(url, ValueContainerNavigation.shouldSecondTabEnabled, navigationsController.getStringsSecondTab().getPfadeArray(), UrlMatching.ABSOLUTE);

					if (index != -1) {
						result = buildResultArray(tabNumberMore, index);

					} else {
						/********** Path Match **********/

						index = browsingForUrl(url, ValueContainerNavigation.shouldFirstTabEnabled, navigationsController.getStringsFirstTab().getPfadeArray(), UrlMatching.PATH);

						if (index != -1) {
							result = buildResultArray(tabNumberCategories, index);

						} else {
							index = browsingForUrl(url, ValueContainerNavigation.shouldSecondTabEnabled, navigationsController.getStringsSecondTab().getPfadeArray(), UrlMatching.PATH);

							if (index != -1) {
								result = buildResultArray(tabNumberMore, index);

							} else {
								/********** Host Match **********/

								index = browsingForUrl(url, ValueContainerNavigation.shouldFirstTabEnabled, navigationsController.getStringsFirstTab().getPfadeArray(), UrlMatching.HOST);

								if (index != -1) {
									result = buildResultArray(tabNumberCategories, index);

								} else {
									index = browsingForUrl(url, ValueContainerNavigation.shouldSecondTabEnabled, navigationsController.getStringsSecondTab().getPfadeArray(), UrlMatching.HOST);

									if (index != -1) {
										result = buildResultArray(tabNumberMore, index);

									} else {
										/********** Contains Match **********/

										index = browsingForUrl(url, ValueContainerNavigation.shouldFirstTabEnabled, navigationsController.getStringsFirstTab().getPfadeArray(), UrlMatching.CONTAINS);

										if (index != -1) {
											result = buildResultArray(tabNumberCategories, index);

										} else {
											index = browsingForUrl(url, ValueContainerNavigation.shouldSecondTabEnabled, navigationsController.getStringsSecondTab().getPfadeArray(), UrlMatching.CONTAINS);

											if (index != -1) {
												result = buildResultArray(tabNumberMore, index);

											} else {

												// Only logs; the result keeps its default of first
												// tab, first entry.
												getLogger().error("Keine Url-Übereinstimmung gefunden, da highlighte Default -> erster Tab / erster Eintrag");
											}
										}
									}
								}
							}
						}
					}

				}

			} /* ende else Home-Url-Match */

		}

		else {
			getLogger().error("getMyListContent_Kategorien() oder getMyListContent_Mehr() ist null");
		}

		return result;
	}


	/**
	 * 
	 * @return int - wenn aktuelle Url nicht vorhanden, dann -1, ansonsten aktueller Index
	 */
	private int browsingForUrl(String urlString, boolean isEnabled, ArrayList<String> currentArray, UrlMatching urlMatching) {
		// counter tracks the array index during the for-each loop, so every path that moves to the
		// next entry must increment it, including the skip in CONTAINS.
		int counter = 0;
		int  result = -1;
		// A disabled tab returns -1 without scanning its array.
		if (isEnabled) {

			// The first matching entry returns at once, so array order decides ties within a tab.
			for (String string : currentArray) {
				switch (urlMatching) {
					case ABSOLUTE:
						if (UrlParser.isAbsoluteUrlMatching(urlString, string)) {
							result = counter;
							return result;
						}
						break;

					case PATH:
						if (UrlParser.isPathMatching(urlString, string)) {
							result = counter;
							return result;
						}
						break;

					case HOST:
						if (UrlParser.isHostMatching(urlString, string)) {
							result = counter;
							return result;
						}
						break;

					case CONTAINS:

						if ("/".equals(string)) {
							counter++;
							continue;
						}

						if (urlString.contains(string)) {
							result = counter;
							return result;
						}
						break;

						// An unhandled mode returns -1 at once.
						default:

							return result;
				} /* ende switch */

				counter++;
			} /* ende foreach */
		} /* ende if shouldEnabled */

		return result;
	}




	/**
	 * Packs the pair in the order getCurrentTabAndListViewEntry's callers read it: tab number,
	 * then list position.
	 */
	private int[] buildResultArray(final int tabNumber, final int position) {
		return new int[]{tabNumber, position};
	}

	/**
	 * Fetches the logger on every call instead of caching it in a field.
	 */
	private Logger getLogger() {
		return Logger.getLogger(this);
	}



	/**
	 * Must run before inflateLayout and before any highlighting, since both dereference this
	 * controller.
	 */
	public void setNavigationController(NavigationController navigationsController) {
		this.navigationsController = navigationsController;
	}

	public NavigationController getNavigationsController() {
		return navigationsController;
	}



	/**
	 * Hilfsenum um zu bestimmen, nach welchem Muster in der Url gematcht wird
	 *
	 */
	private enum UrlMatching {
		/**
		 * getCurrentTabAndListViewEntry tries these in the order ABSOLUTE, PATH, HOST, CONTAINS;
		 * the search order comes from that call chain, not from the declaration order.
		 */
		ABSOLUTE,
		PATH,
		HOST,
		CONTAINS;
	}

}
