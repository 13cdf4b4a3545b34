package de.pelsavia.framework.module.mainbrowser.navigation;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.bootstrap.IEventDistributor.Event;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BasicClass;

/**
 *
 *         Ich bin dafür zuständig, dass der NavigationDrawer je nach Bedarf
 *         (de)aktiviert wird. Es skalliert, wenn zB auf den Navigationsbutton
 *         geklickt wird.
 *
 *
 */
public class NavigationWrapper extends BasicClass {

	private View navigation;

	public NavigationWrapper(View navigation) {
		this.navigation = navigation;

	}

	/**
	 * Handles only two events. NavigationTriggered toggles the native drawer, or, when the
	 * property "navigation" is false, asks the context to show the HTML navigation. ContentLoaded
	 * closes the drawer.
	 */
	public void onNavigationEvent(Event event) {
		if (this.navigation == null)
			getLogger().panic(
					"Wir haben keine Referenz auf den NavigationDrawer");
		else if (event == Event.NavigationTriggered) {

			// The drawer is only touched on the main looper, so this event may arrive on any
			// thread.
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					// The flag is set before either branch, so it is also set when the HTML
					// navigation is used.
					NavigationController.setTriggeredByButton(true);

					if (FcmsProperties.getInstance().getBool("navigation")) {
						// The view must be a NavigationDrawer, and on the HTML branch its context
						// must be a MainBrowserActivity; otherwise the cast throws inside the posted
						// runnable.
						NavigationDrawer drawer = ((NavigationDrawer) navigation);
						if (drawer.isNavigationShown())
							drawer.closeNavigation();
						else
							drawer.openNavigation();

					} else {
						getLogger()
								.debug(" Es ist eine HTML-Navigation gewollt, trigger JS-Aufruf");
						((MainBrowserActivity) navigation.getContext())
								.triggerEvent(Event.TriggerHtmlNavigation);
					}

				}
			});

		}
		else if (event == Event.ContentLoaded) {
			close();
		}

	}

	/**
	 * Closes the Navigation
	 */
	private void close() {
		getLogger().debug("close");
		if (navigation == null)
			getLogger().panic(
					"Wir haben keine Referenz auf den NavigationDrawer");
		else
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
					// Closes only if the drawer is shown, so repeated ContentLoaded events do
					// nothing.
					NavigationDrawer drawer = ((NavigationDrawer) navigation);
					if (drawer.isNavigationShown())
						drawer.closeNavigation();

				}
			});

	}

}
