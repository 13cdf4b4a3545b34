/*
 * Drives the side navigation drawer and the overflow menu, depending on the "navigation" and
 * "overflow" properties. LoadingTask parses the two tab JSON strings on a background thread. It
 * stores the results and the tab-one icons in the shared ValueContainerNavigation, then saves the
 * icons as numbered PNGs and builds the drawer on the main thread. createOfflineMenu replays that
 * load from the saved tab files, and without a network the icons are read back from the saved
 * PNGs. Drawer callbacks keep the action-bar menu icon in step with the drawer and fire a
 * NavigationOpened event. A static flag records whether navigation was started by a button.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.ui.ActionbarController;
import de.pelsavia.webapp.oon.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class NavigationController extends BasicClass implements DrawerLayout.DrawerListener {
	
	/**
	 * Static, so one value is shared by every controller and by ListViewOnClickListener. hide()
	 * and row clicks set it to true, and setTriggeredByButton also writes it.
	 */
	private static boolean triggeredByButton = false;
	private boolean isFragmentShown 		= false;
	private boolean isFragLoaded 	= false;
	
	private ValuesOverflow valuesOverflow 					= null;
	private Activity act 	 						= null;
	private ValueContainerNavigation valueContainerNavi 	= null;
	private OverflowClass.TextAdapterOverflow adapter 				= null;
	private android.widget.ListView listView 						= null;
	private NavigationDrawer navigationDrawer		= null;
	
	public NavigationController(final Activity act) {	
		this.act = act;
		
		// runOnUiThread runs the block at once when called on the UI thread and posts it
		// otherwise. In the posted case, navigationDrawer stays null until it runs, so methods
		// that use the drawer must not be called before then.
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				navigationDrawer = act.findViewById(R.id.drawer_layout);
				
				if (!FcmsProperties.getInstance().getBool("navigation")) {
					navigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				} else
					navigationDrawer.setDrawerListener(NavigationController.this);
				
			}
		});
	}
	
	/*
	 * Bei einer Orientierungsaenderung wird die Navigation geschlossen.
	 */
	public void onOrientationChange(Configuration newConfig) {
		hide();
	}

	public boolean isNaviShown() {
		if (!FcmsProperties.getInstance().getBool("navigation")) {
			return false; // keine Navigation
		} else {
			// With navigation enabled, the drawer must already have been looked up, or this
			// dereferences null.
			return navigationDrawer.isNavigationShown();
		}
	}
	
	public void hideShowNavigation() {
		if (!FcmsProperties.getInstance().getBool("navigation")) {
			getLogger().debug("Navigation ist nicht gewollt.");
		} else {
			// Toggles the drawer from the start edge and swaps the menu icon to match the new
			// state right away, without waiting for the drawer callbacks.
			if (navigationDrawer.isNavigationShown()) {
				navigationDrawer.closeDrawer(Gravity.START);
				setMenuIcon(false);
			} else {
				navigationDrawer.openDrawer(Gravity.START);
				setMenuIcon(true);
			}
		}
	}

	/**
	 * The same two menu views are passed in opposite order for the open and closed states.
	 */
	private void setMenuIcon(boolean isOpen) {
		if (isOpen) {
			ActionbarController.changeMenuIcon(act.findViewById(R.id.ic_menu_aktiv), act.findViewById(R.id.ic_menu_inaktiv));
		} else {
			ActionbarController.changeMenuIcon(act.findViewById(R.id.ic_menu_inaktiv), act.findViewById(R.id.ic_menu_aktiv));
		}
	}

	public void hide() {
		if (FcmsProperties.getInstance().getBool("navigation")) {
			// The flag is set before closing, so the close is marked as triggered by a button even
			// on an orientation change.
			setTriggeredByButton(true);
			navigationDrawer.closeNavigation();
		}
	}
	
	/**
	 * Erzeugt das Overflowmenu.
	 * 
	 * @param overflowData
	 */
	public void initOverflowMenu(final String overflowData) {
		if (FcmsProperties.getInstance().getBool("overflow")) {	
			// The values and adapter are built off the main thread. Only setAdapter is posted to
			// the main looper, because views must be touched on the UI thread.
			final Thread valueThreadOverflow = new Thread(new Runnable() {
				public void run() {	
					valuesOverflow = new ValuesOverflow(overflowData, act);		
					adapter = new OverflowClass.TextAdapterOverflow(valuesOverflow, valuesOverflow.getTitle().size());
					
					final Handler handler = new Handler (Looper.getMainLooper());
				    handler.post(new Runnable() {
				            public void run() {
				            	listView = act.findViewById(R.id.list);
				        		listView.setAdapter(adapter);				        		
				            }
				        });
					
				}
			});
			valueThreadOverflow.start();
		}
	}

	/**
	 * Speichert die Icons.
	 * 
	 * @param drawables
	 * @param type
	 */
	private void saveIcons(final ArrayList<Drawable> drawables, final IconType type) {
		// Writes each non-null drawable as iconN.png. N counts only the saved icons, so a null
		// entry does not use up a number. Each drawable must be a BitmapDrawable, or the cast
		// fails.
		if (drawables == null) {
			getLogger().error("null");
		} else {
			int pos = 0;
			for (Drawable icon: drawables) {

				if (icon != null) {
					final File file;

					if (type == IconType.active) {
						file = new NavigationDirFactory().getNaviIconActive(pos);					
					} else { // == IconType.inactive
						file = new NavigationDirFactory().getNaviIconInactive(pos);
					}

					new FileSystemHelper().savePng(file, ((BitmapDrawable) icon).getBitmap());
					pos++;
				}

			}
			// The files past the last icon are left from a longer earlier menu; they go, so the
			// offline menu does not read them back.
			while ((type == IconType.active ? new NavigationDirFactory().getNaviIconActive(pos) : new NavigationDirFactory().getNaviIconInactive(pos)).delete()) {
				pos++;
			}
		}
	}
	
	/**
	 * Laedt die gespeicherten Icons aus dem Dateisystem.
	 * 
	 * @return Icons des ersten Tabs
	 */
	private IconsFirstTab getNaviFromStorage() {
		final ArrayList<Drawable> activeIcons = new ArrayList<Drawable>();
		
		// Only the file count is used. For three files, icon0 to icon2 are loaded by name, which
		// relies on saveIcons keeping the numbers gap-free.
		final File[] activeDirFiles = (new File(new NavigationDirFactory().getNavigationIconActiveDir())).listFiles();
		
		// The files are read by their number, icon0.png first, so each icon goes back to its row.
		for (int pos = 0; pos < activeDirFiles.length; pos++) {
			activeIcons.add(new BitmapDrawable(new NavigationDirFactory().getNaviIconActive(pos).getAbsolutePath()));
		}
		
		final ArrayList<Drawable> inactiveIcons = new ArrayList<Drawable>();
		
		final File[] inactiveDirFiles = (new File(new NavigationDirFactory().getNavigationIconInactiveDir())).listFiles();
		
		for (int pos = 0; pos < inactiveDirFiles.length; pos++) {
			inactiveIcons.add(new BitmapDrawable(new NavigationDirFactory().getNaviIconInactive(pos).getAbsolutePath()));
		}
		
		return new IconsFirstTab(inactiveIcons, activeIcons);
	}
	
	public void createOfflineMenu() {
		if (!FcmsProperties.getInstance().getBool("navigation")) {
			getLogger().debug("Navigation ist nicht gewollt.");
		} else {		
			final String jsonTab1 = FileSystemHelper.getInstance().readStringFromFile(new NavigationDirFactory().getNavigationTab(1));
			final String jsonTab2 = FileSystemHelper.getInstance().readStringFromFile(new NavigationDirFactory().getNavigationTab(2));		
			
			// Both saved tab files must hold text. If either is empty, only a panic is logged and
			// no menu is built.
			if (!jsonTab1.isEmpty() && !jsonTab2.isEmpty()){		
				getLogger().debug("starte LoadingTask für Offline-Navi");
				new LoadingTask().start(jsonTab1, jsonTab2);
			} else {
				getLogger().panic("Das JSON für das Offline-Menu ist nicht vorhanden");			
			}
		}
	}
	
	public boolean isFragLoaded() {
		return isFragLoaded;
	}
	
    public StringsFirstTab getStringsFirstTab() {
		return valueContainerNavi.getStringsFirstTab();
	}

	public StringsSecondTab getStringsSecondTab() {
		return valueContainerNavi.getStringsSecondTab();
	}

	public IconsFirstTab getIconsFirstTab() {
		return valueContainerNavi.getIconsFirstTab();
	}
	
	public ValueContainerNavigation getValueContainerNavigation() {
		return this.valueContainerNavi;
	}

	public void setValueContainerNavigation(final ValueContainerNavigation valueContainerNavigation) {
		this.valueContainerNavi = valueContainerNavigation;
	}

	public void setValuesFirstTab(final ValuesFirstTab valuesFirstTab) {
		this.valueContainerNavi.setValuesFirstTab(valuesFirstTab);
	}

	public void setValuesSecondTab(final ValuesSecondTab valuesSecondTab) {
		this.valueContainerNavi.setValuesSecondTab(valuesSecondTab);
	}
	
	public android.widget.ListView getListView() {
		return listView;
	}

	public Activity getAct() {
		return act;
	}

	public NavigationDrawer getNavigationDrawer() {
		return navigationDrawer;
	}

	public static void setTriggeredByButton(boolean triggered) {
		Logger.getLogger(NavigationController.class).debug("setTriggeredByButton( "+triggered+" )");
		NavigationController.triggeredByButton = triggered;
	}
	
	public static boolean isTriggeredByButton() {
		Logger.getLogger(NavigationController.class).debug("isTriggeredByButton( "+triggeredByButton+" )");
		return triggeredByButton;
	}
	

	public class LoadingTask {
		public void start(final String tab1Json, final String tab2Json) {
			if (!FcmsProperties.getInstance().getBool("navigation")) {
				getLogger().debug("Es soll keine Navigation geladen werden.");
			} else {
				new Thread(new Runnable() {
					public void run() {			
						// setValueContainerNavigation must have been called before start, because
						// this run writes into valueContainerNavi without a null check.
						if (tab1Json != null && tab2Json != null) {
							
							new NavigationDirFactory().createNavigationDirs();
							
							final InputStream tab1JsonStream = new ByteArrayInputStream(tab1Json.getBytes());
							final InputStream tab2JsonStream = new ByteArrayInputStream(tab2Json.getBytes());
							
							// Saving both JSON strings to tab1.json and tab2.json is what lets
							// createOfflineMenu rebuild the menu later.
							FileSystemHelper.getInstance().writeStringToFile(tab1JsonStream, new NavigationDirFactory().getNavigationTab(1));
							FileSystemHelper.getInstance().writeStringToFile(tab2JsonStream, new NavigationDirFactory().getNavigationTab(2));
							
							getLogger().debug("Lade nun das Navigation-Json");
							
							final StringsFirstTab stringsFirstTab = new StringsFirstTab(tab1Json);
							final StringsSecondTab stringsSecondTab = new StringsSecondTab(tab2Json);	

							valueContainerNavi.setStringsFirstTab(stringsFirstTab);
							valueContainerNavi.setStringsSecondTab(stringsSecondTab);
							valueContainerNavi.initLists();
							
							final IconsFirstTab iconsFirstTab;
							// Online, the icons come from new IconsFirstTab(this); offline, they
							// come from the PNGs an earlier run saved.
							if (GlobalState.getInstance().isOnline()) {
								iconsFirstTab = new IconsFirstTab(NavigationController.this);
							} else {
								iconsFirstTab = getNaviFromStorage();
							}
							
							valueContainerNavi.setIconsFirstTab(iconsFirstTab);
							
							// The icons are saved after every load, including an offline one, so
							// the stored files always match the last menu shown.
							saveIcons(valueContainerNavi.getIconsFirstTab().getDrawableListActive(), IconType.active);
							saveIcons(valueContainerNavi.getIconsFirstTab().getDrawableList(), IconType.inactive);
		
							isFragmentShown = false;
							isFragLoaded 	= true;
							
							doOnPostWork();
						} else { // Dasselbe wie: (tab1Json == null || tab2Json == null)
							getLogger().panic("Das JSON für das Menü ist leer");
						}
					}
				}).start();
				
			}
		}

		private void doOnPostWork() {
			// The drawer is built on the main looper because this method is called from the
			// loading thread.
			final Handler handler = new Handler (Looper.getMainLooper());
		    handler.post(new Runnable() {
		            public void run() {
		            	navigationDrawer.setNavigationController(NavigationController.this);
		            	navigationDrawer.inflateLayout();
		            	NavigationDrawer.disabled = false;
		            }
		        });
		}
	}
	
	private enum IconType {
		active, inactive;
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		setMenuIcon(false);
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		((IEventDistributor)act).triggerEvent(IEventDistributor.Event.NavigationOpened);
		setMenuIcon(true);
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		// Highlighting is refreshed when the drawer starts settling while it is not reported open
		// at the start edge, for example as it animates open from closed.
		if (newState == DrawerLayout.STATE_SETTLING && !navigationDrawer.isDrawerOpen(Gravity.START)) {
			getNavigationDrawer().setHighlighting();
		}	
	}
}
