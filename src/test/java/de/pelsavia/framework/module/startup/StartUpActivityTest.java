/*
 * Checks how the app starts: the splash screen fetches the config from the backend and then hands
 * over to the main screen, which loads the home page. With no backend and no stored config it ends
 * in a critical-error dialog. An expired config timestamp, or inactivity past the advert bound,
 * brings the splash back when the app returns. screens records the simple class name of every
 * started activity, so the tests assert the exact order of screens. Backend.requests() lists the
 * requests the backend received and is used to count config fetches.
 */
package de.pelsavia.framework.module.startup;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import backend.Backend;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.MainBrowserOfflineCache;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class StartUpActivityTest {

	private final List<String> screens = new ArrayList<>();
	/**
	 * Records each started activity's simple class name in start order.
	 */
	private final NativeApp app = new NativeApp(activity -> screens.add(activity.getClass().getSimpleName()));

	@BeforeClass public static void backend() throws Exception { Backend.start(); }

	@Test public void theSplashFetchesTheConfigThenTheMainScreenLoadsTheHomePage() throws Exception {
		// Cleared so that only pages loaded by this launch are considered.
		LoadingWebView.pages.clear();
		assertNotNull(app.launch().runUntilFront(MainBrowserActivity.class, 20000));
		assertEquals(List.of("StartUpActivity", "MainBrowserActivity"), screens);
		// The backend logs each request as the method, a space, then host and path.
		assertTrue(Backend.requests().contains("GET www.newsportal.example/_fWS/json/config/0/AndroidConfig"));
		assertTrue(app.runUntil(() -> LoadingWebView.pages.contains("https://www.newsportal.example/"), 5000));
		// the offline e-paper page was cached on the way (offlineCache)
		assertTrue(app.runUntil(() -> MainBrowserOfflineCache.getIndexFilePath(RuntimeEnvironment.getApplication(), "/epaper/") != null, 5000));
	}

	@Test public void withoutTheBackendAFirstStartEndsInTheCriticalError() {
		Application context = RuntimeEnvironment.getApplication();
		// An empty config stands for a first start, so there is no stored config to fall back on.
		FcmsProperties.getInstance().setProperties(new JSONObject()); // a first start: no config yet
		// BaseClass is pointed at a host that cannot be reached, so the config fetch fails.
		BaseClass.init(context, "https://down.newsportal.example/", "", "", "", "https://down.newsportal.example/", 1);
		app.launch().runUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Kritischer Fehler", ((android.widget.TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		// The main screen is never started.
		assertEquals(List.of("StartUpActivity"), screens);
	}

	@Test public void aRestartAfterTheConfigExpiredShowsTheSplashAgainThenTheMainScreen() throws Exception {
		app.launch().runUntilFront(MainBrowserActivity.class, 20000);
		// The counter and the number of config fetches are taken before the return so that both
		// can be compared afterwards.
		String openings = openings();
		int fetches = configFetches();
		// While the app is away, the config timestamp is set to "1", which makes the stored config
		// count as expired.
		app.leaveAndReturn(() -> SharedPrefsController.getInstance().writeValue(GlobalePrefs.CONFIG_TIMESTAMP, "1"));
		// The splash and the main screen start a second time, giving four entries.
		assertNotNull(app.runUntil(() -> screens.size() == 4, 20000) ? app.top() : null);
		assertEquals(List.of("StartUpActivity", "MainBrowserActivity", "StartUpActivity", "MainBrowserActivity"), screens);
		// The restart fetched the config exactly once more.
		assertEquals(fetches + 1, configFetches());
		// the resume tasks ran on the way back (the reminder counts the opening)
		assertNotEquals(openings, openings());
	}

	@Test public void theOlderBaseActivityRunsTheResumeTasksForTheStartUpsHandOver() throws Exception {
		// With a threshold of 10, a single counted opening cannot bring up the prompt.
		FcmsProperties.getInstance().setProperties(new JSONObject("{\"reminder.minimumOpenings\": 10}")); // no prompt yet
		Activity screen = Robolectric.buildActivity(Activity.class, new Intent().putExtra("startCode", 2009)).setup().get();
		// This is the BaseActivity of the core package, not the one under core.acitivity.
		de.pelsavia.framework.core.BaseActivity.makeOnResumeTasks(screen);
		assertNotNull("the reminder counted the opening", openings());
	}

	@Test public void theAdvertScreenComesBackOnlyAfterItsInactivityBound() throws Exception {
		app.launch().runUntilFront(MainBrowserActivity.class, 20000);
		FcmsProperties.getInstance().setProperties(new JSONObject(
				"{\"advertscreen\": true, \"advertscreen.boundInactivity\": 30, \"config.expire\": 60, \"reminder.minimumOpenings\": 10}"));
		app.leaveAndReturn(() -> { });
		// An immediate return within the bound starts no new screen, which the 2 recorded screens
		// confirm.
		app.runUntil(() -> false, 500);
		assertEquals(2, screens.size());
		// The pause time is set 31 minutes back, one minute past the bound of 30, so the advert
		// splash must start again.
		app.leaveAndReturn(() -> SharedPrefsController.getInstance().writeValue(GlobalePrefs.TIME_ONPAUSE,
				String.valueOf(System.currentTimeMillis() - 31 * 60 * 1000L)));
		assertTrue(app.runUntil(() -> screens.size() == 4, 20000));
	}

	private static String openings() {
		return SharedPrefsController.getInstance().readValue(GlobalePrefs.REMINDER_OPENINGS);
	}

	private static int configFetches() throws Exception {
		// Counts the backend requests ending in the config path.
		return (int) Backend.requests().stream().filter(r -> r.endsWith("config/0/AndroidConfig")).count();
	}
}
