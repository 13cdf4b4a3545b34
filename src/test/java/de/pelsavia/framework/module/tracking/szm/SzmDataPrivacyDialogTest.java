/*
 * Opens the consent dialog through the settings screen of a launched app, with the local Backend
 * answering its requests. It then checks that the checkbox writes the choice to
 * SharedPrefsController and starts or stops the OEWA IOL session to match. LoadingWebView is
 * installed as a Robolectric shadow so that the pages the dialog loads can be read back from
 * LoadingWebView.pages.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.app.Dialog;
import android.widget.CheckBox;

import backend.Backend;
import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionType;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.settings.SettingsScreens;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;
import de.pelsavia.webapp.oon.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** The consent dialog, reached as a user does: settings → "Reichweitenmessung". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class SzmDataPrivacyDialogTest {

	/**
	 * Backend.start gives false when the port is already served, and that is ignored here, so one
	 * running server serves every test class.
	 */
	@BeforeClass public static void backend() throws Exception { Backend.start(); }

	@Test public void theCheckboxStoresTheChoiceAndStartsOrStopsIol() throws Exception {
		NativeApp app = new NativeApp(activity -> { });
		MainBrowserActivity main = app.launch().runUntilFront(MainBrowserActivity.class, 20000);
		SettingsScreens.open(app, main);
		SettingsScreens.click(app, main.getString(R.string.settings_ivw_tracking_title));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		String page = "file:///android_asset/data_privacy_content.html";
		// The last page loaded must be the privacy text asset.
		assertEquals(page, LoadingWebView.pages.get(LoadingWebView.pages.size() - 1));
		// substring(22) strips the 22-character prefix up to and including the android_asset
		// folder, which leaves "data_privacy_content.html" as the asset path. The asset must hold
		// at least one paragraph tag.
		assertTrue(new String(main.getAssets().open(page.substring(22)).readAllBytes(), "UTF-8").contains("<p>"));
		IOLSession iol = IOLSession.getSessionForType(IOLSessionType.OEWA);
		CheckBox box = dialog.findViewById(R.id.data_privacy_checkBox);
		assertTrue(box.isChecked()); // no choice yet counts as consent
		assertTrue(iol.isRunning());

		// The first click unchecks the box: the stored value becomes the string "false" and the
		// session stops.
		box.performClick();
		assertEquals("false", tracking());
		assertFalse(iol.isRunning());
		int sent = iol.getSentEvents().size();
		// After the opt-out, a page view logged directly on IOLTracker must not add to the
		// session's sent events.
		IOLTracker.getInstance().logEvent("Startseite");
		assertEquals("no page view after the opt-out", sent, iol.getSentEvents().size());
		// A second click checks the box again, storing "true" and restarting the session.
		box.performClick();
		assertEquals("true", tracking());
		assertTrue(iol.isRunning());
	}

	private static String tracking() {
		return SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING);
	}
}
