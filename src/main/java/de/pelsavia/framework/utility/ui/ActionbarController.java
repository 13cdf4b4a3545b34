/*
 * Builds the action bar's custom view for an activity and lays out its containers by activity
 * type, device class, orientation and feature flags from FcmsProperties. actionBarOnAppStart
 * requests the feature, configures the bar in initActionBar and then applies either the ereader
 * design or the regular design; onOrientationChange later redoes the smartphone part of the
 * regular design. The fields actionBar, logoContainer, naviContainer and widthOfLogoContainer
 * carry state from the start call into later calls, so actionBarOnAppStart has to run first. Login
 * events swap the log icons, and hideItem and showItem post visibility changes to the main thread.
 */
package de.pelsavia.framework.utility.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.RelativeLayout;

import de.pelsavia.framework.bootstrap.IEventDistributor;
import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.ereader.activity.EreaderActivity;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.webapp.oon.R;

/**
 * Controller-Klasse, um die Actionbar-Aufbau dynamisch mit der Orientierung (Portrait/Landscape) und Devicetyp
 * (Tablet/Smartphone) skalieren zu können.
 */
public class ActionbarController extends BasicClass {

	private ActionBar actionBar = null;
	/**
	 * Logo container width in pixels; it stays 0 until a smartphone portrait layout has been
	 * calculated, and 0 is also the result when the calculation fails.
	 */
	private int widthOfLogoContainer = 0;
	/**
	 * Serves only as the anchor whose id the logo container is placed to the right of.
	 */
	private RelativeLayout naviContainer = null;
	/**
	 * Kept across calls; the tablet branch and portrait orientation changes reuse it instead of
	 * looking it up again.
	 */
	private RelativeLayout logoContainer = null;
	// Zustand der Actionbar (Initialisierungsstatus)
	private boolean isActionBarLoaded = false;

	/**
	 * Initialer Aufruf zur Initialisierung der Actionbar.
	 * 
	 * @param activity
	 *            der Activity, die die Actionbar anzeigt (main, epaper).
	 */
	public void actionBarOnAppStart(Activity activity) {
		// requestFeature has to happen before the activity sets its content view, otherwise
		// Android throws an AndroidRuntimeException, so this method belongs before setContentView.
		activity.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

		actionBar = activity.getActionBar();
		// setze ActionBar spezifisch für Epaper
		if (!isActionBarLoaded) {
			if (actionBar == null)
				actionBar = activity.getActionBar();
			initActionBar();

			if (activity instanceof EreaderActivity) {
				setDesignOfActionBarEreader(activity, Device.getInstance().isSmartphone());

			} else {
				setDesignOfActionBar(activity, Device.getInstance().isSmartphone());
				isActionBarLoaded = true;
			}
		}
	}

	private void setDesignOfActionBarEreader(Activity activity, boolean isSmartPhone) {
		// Inflated without a parent, so the sizing comes from lp: full width and height,
		// vertically centred.
		View customNav = LayoutInflater.from(activity).inflate(R.layout.actionbar_ereader_view, null);
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL);
		actionBar.setCustomView(customNav, lp);
		
		// Only tablets get the extra left margin on the navi container, taken from the tablet
		// inner-margin dimension.
		if (!isSmartPhone) { // Separater Layout nur für Tablets hier gesetzt

			// interner Container

			RelativeLayout homeContainer = customNav.findViewById(R.id.navi_Container);
			RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) homeContainer
					.getLayoutParams();
			layoutParams.setMargins((int) activity
					.getResources()
					.getDimension(R.dimen.actionbar_custom_view_inner_marginLeft_tablet), 0, 0, 0);
			homeContainer.setLayoutParams(layoutParams);
		}

		// Badge-Container
		RelativeLayout badge = customNav.findViewById(R.id.logo_Container);
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) badge
				.getLayoutParams();
		// The badge container is centred in the custom view on both device classes.
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		badge.setLayoutParams(layoutParams);

		// Passes menu id 0 to BadgeChanger at startup; onOrientationChange passes
		// BadgeChanger.getCurrentId() instead.
		changeBadge(activity, 0);

	}

	/**
	 * Layout in der ActionBar wird geladen.
	 * 
	 * @param activity
	 * @param isSmartPhone
	 */
	private void setDesignOfActionBar(Activity activity, boolean isSmartPhone) {
		View customNav;
		// The "overflow" flag chooses between the layout with an overflow container and the one
		// without; onOrientationChange makes the same choice.
		if (FcmsProperties.getInstance().getBool("overflow"))
			customNav = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_view, null);
		else
			customNav = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_view_ohne_overflow, null);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL);
		actionBar.setCustomView(customNav, lp);

		if (isSmartPhone) {
			// In smartphone portrait the logo gets a computed width and sits to the right of the
			// navi container; in landscape it is only centred and keeps its layout width.
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				/**
				 * Berechnung der Icon-Breite (rechter Rand) erfolgt unter Verwendung der DisplaySize- und den
				 * vorgegebenen Werten.
				 */
				int width;
				// API 13 (HONEYCOMB_MR2) and later read the width from the display metrics, older
				// versions from Display.getWidth(); both give pixels.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					width = activity.getResources().getDisplayMetrics().widthPixels;
				} else {
					width = activity.getWindowManager().getDefaultDisplay().getWidth();
				}
				widthOfLogoContainer = calculateWidthOfLogoContainer(activity, width);

				// Looked up through the activity's window, which holds the action bar and with it
				// the custom view just set.
				logoContainer = activity.findViewById(R.id.logo_Container);
				naviContainer = activity.findViewById(R.id.navi_Container);
				// The width is written into the existing params before they are read back, so the
				// same object carries both the width and the RIGHT_OF rule.
				logoContainer.getLayoutParams().width = widthOfLogoContainer;
				LayoutParams layoutParams = logoContainer.getLayoutParams();
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.RIGHT_OF, naviContainer.getId());
				logoContainer.setLayoutParams(layoutParams);
			}
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				logoContainer = activity.findViewById(R.id.logo_Container);
				LayoutParams layoutParams = logoContainer.getLayoutParams();
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
				logoContainer.setLayoutParams(layoutParams);
			}
		}

		if (!isSmartPhone) { // Tablets

			// Reuses a container stored by an earlier call and looks it up only when none is
			// stored yet.
			if (logoContainer == null)
				logoContainer = activity.findViewById(R.id.logo_Container);
			LayoutParams layoutParams = logoContainer.getLayoutParams();
			((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
			logoContainer.setLayoutParams(layoutParams);

			// Login- / Reload-Container

			RelativeLayout loggedContainer = activity.findViewById(R.id.logged_Container);
			RelativeLayout reloadContainer = activity.findViewById(R.id.reload_Container);
			// With the overflow flag the overflow container takes the inner margin on the left and
			// the outer margin on the right.
			if (FcmsProperties.getInstance().getBool("overflow")) {
				RelativeLayout overflowContainer = activity.findViewById(R.id.overflow_Container);
				RelativeLayout.LayoutParams layoutParams1 = (android.widget.RelativeLayout.LayoutParams) overflowContainer
						.getLayoutParams();
				layoutParams1
						.setMargins(
								(int) activity.getResources().getDimension(
										R.dimen.actionbar_custom_view_inner_marginLeft_tablet), 0,
								(int) activity.getResources().getDimension(
										R.dimen.actionbar_custom_view_outer_marginLeftRight_tablet), 0);

			}

			// interner Container
			RelativeLayout homeContainer = activity.findViewById(R.id.navi_Container);
			// These margins are written into the existing params objects of the logged, reload and
			// navi containers.
			RelativeLayout.LayoutParams layoutParams1 = (android.widget.RelativeLayout.LayoutParams) loggedContainer
					.getLayoutParams();
			layoutParams1.setMargins(
					(int) activity.getResources().getDimension(R.dimen.actionbar_custom_view_inner_marginLeft_tablet),
					0, 0, 0);
			RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) reloadContainer
					.getLayoutParams();
			// The outer right margin goes to the reload container only when there is no overflow
			// container to take it.
			if (FcmsProperties.getInstance().getBool("overflow")) {
				layoutParams2.setMargins(
						(int) activity.getResources().getDimension(
								R.dimen.actionbar_custom_view_inner_marginLeft_tablet), 0, 0, 0);
			} else {
				layoutParams2
						.setMargins(
								(int) activity.getResources().getDimension(
										R.dimen.actionbar_custom_view_inner_marginLeft_tablet),
								0,
								(int) activity.getResources().getDimension(
										R.dimen.actionbar_custom_view_outer_marginLeftRight_tablet), 0);
			}

			RelativeLayout.LayoutParams layoutParams3 = (android.widget.RelativeLayout.LayoutParams) homeContainer
					.getLayoutParams();
			layoutParams3.setMargins(
					(int) activity.getResources().getDimension(R.dimen.actionbar_custom_view_inner_marginLeft_tablet),
					0, 0, 0);

		}

		changeBadge(activity, 0);
		// Icons are shown after the badge, each one by its own flag in showActionBarIcons.
		showActionBarIcons(activity);

	}

	private void changeBadge(Context context, int menuItemId) {
		// A fresh BadgeChanger is made per call and given the context and the menu id to show.
		BadgeChanger changer = new BadgeChanger(context, menuItemId);
		changer.changeBadge();
	}

	/**
	 * Initialisiert die ActionBar.
	 */
	private void initActionBar() {
		// Hides the home icon and title so only the custom view shows; the home button is enabled
		// only from API 14 (ICE_CREAM_SANDWICH) on, where setHomeButtonEnabled exists.
		actionBar.show();
		actionBar.setDisplayShowHomeEnabled(false);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			actionBar.setHomeButtonEnabled(true);
		}
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
	}

	/**
	 * Callback-Methode, die das Designs der Actionbar bei Orientierungswechsel anpasst.
	 * 
	 * @param activity
	 * @param newConfig
	 */
	public void onOrientationChange(Activity activity, Configuration newConfig) {
		try {
			// Only smartphones get layout work here; tablets only have their badge and icons
			// refreshed below.
			if ((newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
					&& Device.getInstance().isSmartphone()) {
				View customNav;
				if (FcmsProperties.getInstance().getBool("overflow"))
					customNav = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_view, null);
				else
					customNav = LayoutInflater.from(activity).inflate(R.layout.actionbar_custom_view_ohne_overflow,
							null);

				ActionBar.LayoutParams lp = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL);
				// Landscape replaces the custom view with a fresh inflation, so logoContainer is
				// looked up again in the new view and centred.
				actionBar.setCustomView(customNav, lp);

				logoContainer = activity.findViewById(R.id.logo_Container);
				LayoutParams layoutParams = logoContainer.getLayoutParams();
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
				logoContainer.setLayoutParams(layoutParams);
			}
			if ((newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
					&& Device.getInstance().isSmartphone()) {

				int width;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					width = activity.getResources().getDisplayMetrics().widthPixels;
				} else {
					width = activity.getWindowManager().getDefaultDisplay().getWidth();
				}
				// Portrait keeps the current custom view and relies on logoContainer from an
				// earlier call; if none is set, the resulting exception is caught and logged, and
				// the rest of this method is skipped.
				widthOfLogoContainer = calculateWidthOfLogoContainer(activity, width);
				naviContainer = activity.findViewById(R.id.navi_Container);
				logoContainer.getLayoutParams().width = widthOfLogoContainer;

				LayoutParams layoutParams = logoContainer.getLayoutParams();
				((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.RIGHT_OF, naviContainer.getId());
				logoContainer.setLayoutParams(layoutParams);
			}
			// Restores the badge for the id BadgeChanger currently holds rather than 0.
			changeBadge(activity, BadgeChanger.getCurrentId());
			showActionBarIcons(activity);

		} catch (Exception e) {
			// Any failure in the layout work is logged and swallowed, so an orientation change
			// does not throw from here.
			getLogger().error(e);
		}

	}

	private void showActionBarIcons(Activity activity) {

		// Each container is only made visible here, never hidden, so one whose flag is off keeps
		// the visibility its layout gives it.
		if (FcmsProperties.getInstance().getBool("actionbar.loginIcon")) {
			View loggedContainer = activity.findViewById(R.id.logged_Container);
			new UiHelperClass().showView(loggedContainer);
		}

		if (FcmsProperties.getInstance().getBool("overflow")) {
			View overflowContainer = activity.findViewById(R.id.overflow_Container);
			new UiHelperClass().showView(overflowContainer);
		}

		if (FcmsProperties.getInstance().getBool("actionbar.reloadIcon")) {
			View reloadContainer = activity.findViewById(R.id.reload_Container);
			new UiHelperClass().showView(reloadContainer);
		}

		if (FcmsProperties.getInstance().getBool("actionbar.searchIcon")) {
			View searchContainer = activity.findViewById(R.id.search_Container);
			new UiHelperClass().showView(searchContainer);
		}
	}

	/**
	 * Berechnet die Breite des Logo-Containers, um dieses zentriert darstellen zu können. Von der Gesamtbreite werden
	 * die Breiten der Icons, die äußeren Ränder, das Padding der Icons und die inneren Ränder abgezogen.
	 * 
	 * @param con
	 * @param displaySize
	 */
	private int calculateWidthOfLogoContainer(Context con, int displaySize) {
		try {
			int amountOfShownIcons = calculateQuantityofShownIcons();

			// Worked example with a 1080 px display, 3 icons, icon width 96, outer margin 16,
			// padding 8, inner margin 12 and logged/reload margin 10: 1080 − 288 − 32 − 48 − 12 −
			// 20 = 680. Each dimension is truncated to int before it is multiplied.
			return displaySize
					- (int) con.getResources().getDimension(R.dimen.width_of_icon) * amountOfShownIcons // Icon-Breiten
					- (int) con.getResources().getDimension(R.dimen.actionbar_custom_view_outer_marginLeftRight_smartphone)
					* 2 // äußere Ränder
					- (amountOfShownIcons * 2) // Padding links und rechts je Icon
					* (int) con.getResources().getDimension(R.dimen.actionbar_custom_view_paddingLeftRight)
					- (int) con.getResources().getDimension(R.dimen.actionbar_custom_view_inner_marginLeft_smartphone)
					* 1 // innere Ränder
					- (int) con.getResources().getDimension(
							R.dimen.actionbar_custom_view_inner_marginLeft_smartphone_logged_reload) * 2; // Ränder von
																											// logged-
																											// und reload-
																											// Container
		} catch (Exception e) {
			getLogger().error(e);
		}
		// Reached only after an exception, which yields a width of 0.
		return 0;
	}

	private int calculateQuantityofShownIcons() {
		// Starts at 1 and adds one per enabled flag among overflow, reload, login and search,
		// giving a count from 1 to 5.
		int sum = 1;
		if (FcmsProperties.getInstance().getBool("overflow")) {
			sum++;
		}
		if (FcmsProperties.getInstance().getBool("actionbar.reloadIcon")) {
			sum++;
		}
		if (FcmsProperties.getInstance().getBool("actionbar.loginIcon")) {
			sum++;
		}
		if (FcmsProperties.getInstance().getBool("actionbar.searchIcon")) {
			sum++;
		}
		return sum;
	}

	private void changeLogIcon(Activity activity, boolean isLogged) {
		// A null activity leaves the icons unchanged; otherwise exactly one of the active and
		// inactive log views is shown and the other hidden.
		if (activity != null) {
			try {
				View logActive = activity.findViewById(R.id.logged_aktiv);
				View logInactive = activity.findViewById(R.id.logged_inaktiv);
				if (isLogged) {
					new UiHelperClass().showView(logActive);
					new UiHelperClass().hideView(logInactive);
				}
				if (!isLogged) {

					new UiHelperClass().showView(logInactive);
					new UiHelperClass().hideView(logActive);
				}
			} catch (Exception e) {
				Logger.getLogger(ActionbarController.class).error(e);
			}
		}

	}

	public void hideItem(final int item) {
		// Posting to the main looper lets callers on any thread change visibility; actionBar must
		// already be set by actionBarOnAppStart, and item is a view id inside the custom view.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				actionBar.getCustomView().findViewById(item).setVisibility(View.GONE);
			}
		};
		mainHandler.post(myRunnable);
	}

	public void showItem(final int item) {
		// Works like hideItem but makes the view visible.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				actionBar.getCustomView().findViewById(item).setVisibility(View.VISIBLE);
			}
		};
		mainHandler.post(myRunnable);
	}

	public static void changeMenuIcon(final View viewToShow, final View viewToHide) {
		Logger.getLogger(ActionbarController.class).debug(
				"changeMenuIcon ( " + viewToShow + ", " + viewToHide + " )");
		// Both views must be non-null, and the swap happens only when
		// "navigation.changeIconOnOpen" is set; posting through viewToShow runs the change on that
		// view's UI thread.
		if (viewToShow != null && viewToHide != null) {
			if (FcmsProperties.getInstance().getBool("navigation.changeIconOnOpen")) {
				// Icon wird gewechselt
				viewToShow.post(new Runnable() {
					@Override
					public void run() {
						viewToShow.setVisibility(View.VISIBLE);
						viewToHide.setVisibility(View.GONE);
					}
				});
			}
		} else {
			Logger.getLogger(ActionbarController.class).error(
					"Konnte das Menü-Icon nicht wechseln: viewToShow -> " + viewToShow + ", viewToHide -> "
							+ viewToHide);
		}

	}

	public void onEvent(IEventDistributor.Event event, final Activity act) {
		// A null activity only logs; of the events, only LoggedIn and LoggedOut change anything,
		// and all others are ignored.
		if (act == null) {
			getLogger().panic("Konnte kein Event für den Actionbarcontroller ausführen.");
		} else if (event == IEventDistributor.Event.LoggedIn) {
			changeLogIcon(act, true);
		} else if (event == IEventDistributor.Event.LoggedOut) {
			changeLogIcon(act, false);
		}

	}

}
