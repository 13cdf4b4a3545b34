/*
 * Walks the settings screens from the main screen against the test backend, with Play services
 * shadowed as installed. It covers the main list and how config keys change it, the share and
 * feedback intents, and the web views for the privacy pages. It also covers help while offline,
 * the brochure and auto-download switches that talk to the server, the storage figures of the
 * space screen, and the menu screen. start() launches the app to the main screen before every
 * test. The helpers read the front list through SettingsScreens, the intents the app started
 * through app.others and the loaded pages through LoadingWebView.pages, always taking the latest
 * one. config edits the live FcmsProperties, so the tests reopen a screen after changing it.
 */
package de.pelsavia.framework.module.settings;

import android.content.Intent;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import backend.Backend;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.ereader.data.StoredIssue;
import de.pelsavia.framework.module.externalbrowser.ExternalBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.OverviewPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadHelper;
import de.pelsavia.framework.module.push.breakingnews.PushNotificationTest;
import de.pelsavia.framework.module.push.view.PushServiceActivity;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.UserAgent;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;
import de.pelsavia.webapp.oon.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;

/** The settings screens, reached as a user does: main screen → overflow → "Einstellungen". The device has Play services. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoadingWebView.class, PushNotificationTest.PlayServicesInstalled.class}, instrumentedPackages = "com.google.android.gms.common")
public class MainSettingsActivityTest {

	// Base of the page addresses that the screens are expected to load.
	private static final String SITE = "https://www.newsportal.example/";
	private final NativeApp app = new NativeApp(activity -> { });
	private MainBrowserActivity main;

	@BeforeClass public static void backend() throws Exception { Backend.start(); }

	@Before public void start() {
		main = app.launch().runUntilFront(MainBrowserActivity.class, 20000);
	}

	private MainSettingsActivity settings() {
		return SettingsScreens.open(app, main);
	}

	private List<Preference> entries() {
		return SettingsScreens.entries(app);
	}

	private List<String> titles() {
		return SettingsScreens.titles(app);
	}

	private void click(String title) {
		SettingsScreens.click(app, title);
	}

	// The latest intent the app started; this throws if none has been started yet.
	private Intent other() {
		return app.others.get(app.others.size() - 1);
	}

	private String page() {
		return LoadingWebView.pages.get(LoadingWebView.pages.size() - 1);
	}

	private static void config(String key, Object value) throws Exception {
		// Round-trips the whole config through JSON and replaces only the one key.
		FcmsProperties.getInstance().setProperties(FcmsProperties.getInstance().toJson().put(key, value));
	}

	@Test public void mainSettingsListsItsEntriesFromTheConfig() throws Exception {
		settings();
		assertEquals(Arrays.asList("Allgemein", "Push-Mitteilungen", "App weiterempfehlen", "Feedback senden", "Reichweitenmessung",
				"Datenschutz", "Datenschutzerklärung", "Kiosk und E-Paper", "Automatischer Download", "Speicherplatz", "Lesehilfe",
				"Lesezeichen", "Hilfe"), titles());
		// Settings is closed first so that reopening it builds the list from the changed config.
		app.back();
		config("navigation.showTrackingInSettings", false);
		config("epaperAdvertisement", true);
		config("navigation.shareAppStoreLinkInSettingsUrl", JSONObject.NULL);
		settings();
		assertFalse(titles().contains("Datenschutz"));
		assertFalse(titles().contains("App weiterempfehlen"));
		// With epaperAdvertisement on, "Prospekte" appears directly after "Lesezeichen".
		assertEquals(titles().indexOf("Lesezeichen") + 1, titles().indexOf("Prospekte"));
	}

	@Test public void shareAppSendsTheStoreLink() {
		settings();
		click("App weiterempfehlen");
		assertEquals(Intent.ACTION_SEND, other().getAction());
		// The shared text is the store page address built from the app's package.
		assertEquals("https://play.google.com/store/apps/details?id=de.pelsavia.webapp.oon", other().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test public void feedbackBuildsTheMailWithDeviceOsAndVersion() {
		settings();
		click("Feedback senden");
		Intent mail = other();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("text/plain", mail.getType());
		assertArrayEquals(new String[] {"app@newsportal.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Each line is checked with contains. "Reg-Id: " is checked only for its label, because no
		// registration value is required.
		for (String line : new String[] {"Gerät: " + UserAgent.getInstance().getModelName(), "Android: " + Build.VERSION.RELEASE,
				"App-Version: 1.0", "Versionscode: 1", "Reg-Id: "}) {
			// The whole mail text is the failure message, so a mismatch shows what was actually
			// built.
			assertTrue(text, text.contains(line));
		}
	}

	@Test public void trackingAndPrivacyOpenTheWebViewOnTheirUrls() {
		settings();
		click("Datenschutz");
		WebViewActivity web = app.runUntilFront(WebViewActivity.class, 5000);
		assertEquals("Datenschutz", web.getTitle());
		assertEquals(SITE + "datenschutz/", page());
		WebView view = web.findViewById(R.id.webView);
		// An array holds the flag because the lambda can only write to an effectively final
		// variable.
		boolean[] answered = {false};
		// The chrome client must confirm or cancel the JsResult, and either call reaches this
		// receiver; an unanswered alert would leave the flag false.
		view.getWebChromeClient().onJsAlert(view, page(), "Hinweis", new JsResult(result -> answered[0] = true));
		assertTrue("the page's alert is answered", answered[0]);
		app.back();
		click("Datenschutzerklärung");
		// an address outside the site: the web view hands it to the external browser and closes
		assertEquals("www.publisher.example", app.runUntilFront(ExternalBrowserActivity.class, 5000).getTitle());
		assertEquals("https://www.publisher.example/datenschutz", page());
		app.back();
		// The web view screen closed itself, so a single back press returns to settings.
		assertTrue(app.top() instanceof MainSettingsActivity);
	}

	@Test public void helpOpensTheHelpPageOfflineOnlyTheNotice() {
		settings();
		click("Hilfe");
		assertNotNull(app.runUntilFront(HelpSettingsActivity.class, 5000));
		assertEquals(SITE + "newsapp-hilfe/", page());
		// The app goes offline before returning to settings, so the second tap on "Hilfe" happens
		// offline.
		NativeApp.connect(false);
		app.back();
		click("Hilfe");
		// Offline, no help screen opens: settings stays in front and only the notice toast
		// appears.
		assertTrue(app.top() instanceof MainSettingsActivity);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_user_offline), ShadowToast.getTextOfLatestToast());
	}

	@Test public void brochureSettingsListTheServersEditionsAndStoreTheSwitch() throws Exception {
		config("epaperAdvertisement", true);
		settings();
		click("Prospekte");
		// The wait covers both the screen and the entries the server sends after the screen opens.
		assertTrue(app.runUntil(() -> app.top() instanceof BrochureSettingsActivity && titles().contains("Sportausgabe"), 5000));
		List<Preference> entries = entries();
		// An entry without a title shows up as "null" through String.valueOf.
		assertEquals(Arrays.asList("Prospekte", "null", "Stadtausgabe", "Gartenbeilage", "Sportausgabe"), titles());
		// Index 4 is "Sportausgabe", which the server marks as restricted.
		assertFalse(entries.get(4).isEnabled()); // restricted
		click("Stadtausgabe");
		// entries was captured before the click, so this checks the same preference object that
		// was tapped.
		assertTrue(((CheckBoxPreference) entries.get(2)).isChecked());
		assertEquals("true", SharedPrefsController.getInstance().readValue("brochure_1"));
		app.back();
		// the server can't be reached
		BaseClass.init(RuntimeEnvironment.getApplication(), "https://down.newsportal.example/", "", "", "", "https://down.newsportal.example/", 1);
		click("Prospekte");
		assertTrue(app.runUntil(() -> "Die Ausgaben konnten nicht geladen werden.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		// When loading fails, only the screen's header entry remains.
		assertEquals(Arrays.asList("Prospekte"), titles());
	}

	/** This device's automatic downloads as the server holds them. */
	private String autoDownloads() {
		Map<String, Object> device = new HashMap<>();
		device.put("os", "android");
		device.put("token", new AutoDownloadHelper().getRegistrationId(main));
		device.put("type", "epaper_issue");
		return String.valueOf(new HttpRequest().getJson(SITE + "_fWS/json/apnsphp_subscription/0/searchAndFetch", device).opt("data"));
	}

	private boolean checked(String title) {
		return ((CheckBoxPreference) entries().get(titles().indexOf(title))).isChecked();
	}

	private void openAutoDownload() {
		click("Automatischer Download");
		// The editions come from the server after the screen opens, so the wait includes
		// "Sportausgabe".
		assertTrue(app.runUntil(() -> app.top() instanceof AutoDownloadSettingsActivity && titles().contains("Sportausgabe"), 10000));
	}

	@Test public void autoDownloadSwitchesSubscribeTheEditionsOnTheServerAndStoreWlan() {
		settings();
		openAutoDownload();
		assertEquals(Arrays.asList("Neue Ausgaben automatisch laden", "Stadtausgabe", "Gartenbeilage", "Sportausgabe", "Nur über WLAN laden"), titles());
		assertFalse(checked("Stadtausgabe"));
		click("Stadtausgabe");
		// The server is polled until the subscription for edition id 1 appears, which shows the
		// tap reached the server.
		assertTrue(app.runUntil(() -> autoDownloads().contains("\"conditions\":{\"id\":\"1\"}"), 10000));
		app.back();
		// Reopening the screen reads the switch states back from the server.
		openAutoDownload();
		assertTrue(checked("Stadtausgabe"));
		assertFalse(checked("Gartenbeilage"));

		click("Stadtausgabe");
		String ended = main.getString(R.string.auto_download_success_message_unsubscribe);
		assertTrue(app.runUntil(() -> ended.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// After the unsubscribe, the server holds no subscription for the device.
		assertEquals("{}", autoDownloads());
		click("Nur über WLAN laden");
		// The WLAN switch is only stored on the device; it is read back through
		// AutoDownloadHelper.
		assertTrue(new AutoDownloadHelper().isWlan());

		// offline: the server can't be reached
		BaseClass.init(RuntimeEnvironment.getApplication(), "https://down.newsportal.example/", "", "", "", "https://down.newsportal.example/", 1);
		click("Gartenbeilage");
		String failed = main.getString(R.string.auto_download_error_message_connection);
		// A failed subscription shows the connection toast and leaves the switch unchecked.
		assertTrue(app.runUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()) && !checked("Gartenbeilage"), 10000));
	}

	@Test public void spaceSettingsShowSavedIssuesUsedSpaceAndStorage() throws Exception {
		// Registers downloaded issue 4711; its folder path is then read from the prefs.
		StoredIssue.download(4711);
		String folder = SharedPrefsController.getInstance().readEpaperPath(4711);
		try (RandomAccessFile pdf = new RandomAccessFile(new File(folder, "full.pdf"), "rw")) {
			// A 3 × 1024 × 1024-byte file is written, which the screen reports as "3 MB" used.
			pdf.setLength(3 * 1024 * 1024);
		}
		for (File dir : new FileSystemHelper().availableStorageDirectories(main)) {
			// 125000 free blocks × 4096 bytes = 512,000,000 bytes, shown as "512,0 MB", and 500000
			// × 4096 = 2,048,000,000 bytes, shown as "2,0 GB". The labels therefore use 1000-based
			// units with a decimal comma.
			ShadowStatFs.registerStats(dir, 500000, 125000, 125000); // 4 KB blocks
		}
		settings();
		click("Speicherplatz");
		assertNotNull(app.runUntilFront(SpaceSettingsActivity.class, 5000));
		PreferenceActivity space = (PreferenceActivity) app.top();
		assertEquals("1", space.findPreference("settings_space_download_count").getSummary().toString());
		assertEquals("3 MB", space.findPreference("settings_space_current_size").getSummary().toString());
		// Every storage directory got the same stats, so the internal and external lines read the
		// same.
		assertEquals("512,0 MB von 2,0 GB frei.", space.findPreference("settings_space_storage_internal").getSummary().toString());
		assertEquals("512,0 MB von 2,0 GB frei.", space.findPreference("settings_space_storage_external").getSummary().toString());
	}

	@Test public void menuEntriesOpenWhatTheyName() {
		BaseActivity.startActivity(main, 2000, 2022, null); // nothing in the program starts the menu screen
		MenuActivity menu = app.runUntilFront(MenuActivity.class, 5000);
		// Each pair maps a menu entry to the path below SITE that it must load.
		String[][] pages = {{"Hilfe", "newsapp-hilfe/"}, {"Impressum", "impressum/"}, {"Datenschutzerklärung", "datenschutz/"}, {"AGB", "agb/"}};
		for (String[] entry : pages) {
			click(entry[0]);
			assertNotNull(app.runUntilFront(OverviewPageBrowserActivity.class, 5000));
			assertEquals(SITE + entry[1], page());
			// Back returns to the menu, so the next title is clicked in the menu's own list.
			app.back();
		}
		click("Push-Mitteilungen");
		assertNotNull(app.runUntilFront(PushServiceActivity.class, 5000));
		app.back();
		click("App bewerten");
		assertEquals("market://details?id=de.pelsavia.webapp.oon", other().getDataString());
		click("App weiterempfehlen");
		assertEquals(Intent.ACTION_SEND, other().getAction());
		// The entry after "Hilfe" is "Anmelden", the login entry.
		assertEquals("Anmelden", titles().get(titles().indexOf("Hilfe") + 1));
		menu.onWindowFocusChanged(true);
		ListView list = menu.findViewById(android.R.id.list);
		// The list entry titled with the app version opens the info dialog on a long click.
		int version = titles().indexOf("1.0");
		list.getOnItemLongClickListener().onItemLongClick(list, null, version, version);
		AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("App-Informationen", ((android.widget.TextView) info.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
	}
}
