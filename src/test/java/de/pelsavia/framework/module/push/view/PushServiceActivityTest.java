/*
 * Drives the push settings through the real screens against the test backend. It goes from the
 * main screen into settings and taps "Push-Mitteilungen", then checks the services the server
 * lists and opens the "Sport" sub-screen. There it switches one service on and off and finally
 * checks the offline path. The helpers entry, toggle and openSport all read whatever screen is in
 * front through SettingsScreens, so each must run while the expected screen is on top. Toasts mark
 * the end of a server round trip, which is why toggle clears the shadow toast before it clicks.
 */
package de.pelsavia.framework.module.push.view;

import android.app.Application;
import android.preference.CheckBoxPreference;

import backend.Backend;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.settings.SettingsScreens;
import de.pelsavia.framework.utility.ui.CheckBoxListener;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;
import de.pelsavia.webapp.oon.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.*;

/** Push settings (2010) as settings open them: main screen → overflow → settings → "Push-Mitteilungen". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class PushServiceActivityTest {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * The activity callback ignores each started screen here; only the driving methods of
	 * NativeApp are needed.
	 */
	private final NativeApp app = new NativeApp(activity -> { });

	/**
	 * Started once for the class before any launch, so every request the app makes during the test
	 * reaches this backend.
	 */
	@BeforeClass public static void backend() throws Exception { Backend.start(); }

	/**
	 * Looks the entry up by title in the front list: a missing title gives index -1 and get
	 * throws, and an entry that is not a checkbox fails the cast.
	 */
	private CheckBoxPreference entry(String title) {
		return (CheckBoxPreference) SettingsScreens.entries(app).get(SettingsScreens.titles(app).indexOf(title));
	}

	/** Switches the service and waits for the code's toast. */
	private void toggle(String title, int toast) {
		// Without the reset, a toast left from an earlier step with the same text would end the
		// wait at once.
		ShadowToast.reset();
		SettingsScreens.click(app, title);
		String expected = context.getString(toast);
		// Polls for up to 10 s, because the toast only appears after the server has answered the
		// subscription change.
		assertTrue(app.runUntil(() -> expected.equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	private void openSport() {
		SettingsScreens.click(app, "Sport");
		// The sub-screen opens first and its entries arrive from the server afterwards, so both
		// waits are needed.
		assertNotNull(app.runUntilFront(PushServiceSubActivity.class, 5000));
		assertTrue(app.runUntil(() -> SettingsScreens.titles(app).contains("Handball"), 10000));
	}

	@Test public void servicesListedFromTheServerSwitchOnAndOffAndOpenTheirSubTrees() {
		SettingsScreens.open(app, app.launch().runUntilFront(MainBrowserActivity.class, 20000));
		SettingsScreens.click(app, "Push-Mitteilungen");
		assertNotNull(app.runUntilFront(PushServiceActivity.class, 5000));
		assertTrue(app.runUntil(() -> SettingsScreens.titles(app).contains("Verkehr"), 10000));
		for (String service : new String[] {"Lokales", "Sport", "Polizeimeldungen"}) {
			assertTrue(service, SettingsScreens.titles(app).contains(service));
		}
		// "Sport" is a plain entry that opens a subtree, not a switch, so it is not a
		// CheckBoxPreference.
		assertFalse(SettingsScreens.entries(app).get(SettingsScreens.titles(app).indexOf("Sport")) instanceof CheckBoxPreference);

		openSport();
		assertEquals("Sport", app.top().getTitle().toString());
		assertEquals(Arrays.asList("Fußball", "Handball"), SettingsScreens.titles(app));
		toggle("Handball", R.string.push_notification_are_enabled);
		// Leaving and reopening the sub-screen rebuilds its list, so the checked state below is
		// read back from the server rather than taken from the tapped preference.
		app.back();
		openSport();
		assertTrue("subscribed on the server", entry("Handball").isChecked());
		toggle("Handball", R.string.push_notification_are_disabled);
		assertFalse(entry("Handball").isChecked());

		NativeApp.connect(false);
		ShadowToast.reset();
		SettingsScreens.click(app, "Fußball");
		// There is no polling here: the offline toast must already be showing after the click's
		// own 200 ms run.
		assertEquals(context.getString(R.string.message_offline_start_dialog_news_app), ShadowToast.getTextOfLatestToast());
		assertFalse(entry("Fußball").isChecked());
		// A detached checkbox is checked by hand to mimic the state right after a tap; the
		// listener must then undo that toggle while offline.
		CheckBoxPreference push = new CheckBoxPreference(app.top());
		push.setChecked(true); // as the tap has toggled it
		new CheckBoxListener(push).onPreferenceClick(push);
		assertFalse(push.isChecked());
	}
}
