/*
 * Drives the whole app under Robolectric against a local backend and checks what the main screen
 * does with the user's actions: routing links, offline start, toolbar, menus, bottom bar, the old
 * navigation classes and back handling. NativeApp launches the app and steps its clock.
 * LoadingWebView is installed as a shadow, and its static pages list holds the addresses loaded so
 * far in order; page() reads the latest one. Every test starts from start(), which waits until the
 * main screen is in front and settled, so later loads and clicks come only from the test's own
 * steps.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.Backend;
import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.externalbrowser.ExternalBrowserActivity;
import de.pelsavia.framework.module.gallery.GalleryActivity;
import de.pelsavia.framework.module.mainbrowser.EpaPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.OverviewPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.navigation.NavigationController;
import de.pelsavia.framework.module.mainbrowser.navigation.NavigationDrawer;
import de.pelsavia.framework.module.mainbrowser.navigation.OverflowClass;
import de.pelsavia.framework.module.mainbrowser.navigation.StringsFirstTab;
import de.pelsavia.framework.module.mainbrowser.navigation.StringsSecondTab;
import de.pelsavia.framework.module.mainbrowser.navigation.ValueContainerNavigation;
import de.pelsavia.framework.module.mainbrowser.navigation.ValuesFirstTab;
import de.pelsavia.framework.module.mainbrowser.navigation.ValuesOverflow;
import de.pelsavia.framework.module.mainbrowser.navigation.ValuesSecondTab;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.navigation.view.general.BottomNavigation;
import de.pelsavia.framework.module.navigation.view.general.SideWaysNavigation;
import de.pelsavia.framework.module.push.view.PushServiceActivity;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;
import de.pelsavia.webapp.oon.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class MainBrowserActivityTest {

	/**
	 * The site's base address; section paths such as lokales/ are expected to be resolved against
	 * it.
	 */
	private static final String HOME = "https://www.newsportal.example/";
	/**
	 * The device all tests step through, built with a per-activity callback that does nothing.
	 */
	private final NativeApp app = new NativeApp(activity -> { });
	private MainBrowserActivity main;

	/**
	 * Started once for the whole class, so every launch finds the local server already running.
	 */
	@BeforeClass public static void backend() throws Exception { Backend.start(); }

	@Before public void start() {
		// Waits up to 20 s of app time for the main screen to come in front. It then waits up to
		// 10 s more until the side menu holds its four entries and the home page is the current
		// URL. Tests that count loads or click menu rows rely on this settled start.
		main = app.launch().runUntilFront(MainBrowserActivity.class, 20000);
		app.runUntil(() -> ((ListView) main.findViewById(R.id.list_sideways)).getCount() == 4 && HOME.equals(main.getUrl()), 10000);
	}

	private String page() {
		// The page loaded most recently by any web view, not only by the main screen's.
		return LoadingWebView.pages.get(LoadingWebView.pages.size() - 1);
	}

	/** A tap on a link in the main screen's page, as the web view reports it to its client. */
	private void tap(String url) {
		WebView view = main.findViewById(R.id.mainWebView);
		WebViewClient client = shadowOf(view).getWebViewClient();
		// The client must claim the URL; a false return would mean the web view loads it itself
		// and the app's routing is never reached.
		assertTrue(client.shouldOverrideUrlLoading(view, url));
		// A condition that is never true just advances the app by 200 ms, so posted work and
		// started activities can settle.
		app.runUntil(() -> false, 200);
	}

	private void click(int id) {
		// Clicks the view with this id in whichever activity is in front at that moment, then lets
		// the app run 200 ms.
		app.top().findViewById(id).performClick();
		app.runUntil(() -> false, 200);
	}

	@Test public void offlineWithTheCacheTheCachedEpaperPageShows() {
		NativeApp offline = new NativeApp(activity -> { });
		NativeApp.connect(false);
		assertFalse(GlobalState.getInstance().isOnline());
		// Launched only after the connection is switched off, so this start sees no network from
		// the beginning.
		main = offline.launch().runUntilFront(MainBrowserActivity.class, 20000);
		AlertDialog dialog = null;
		// Several dialogs can be shown together; the loop keeps the last AlertDialog among them
		// and passes over the others.
		for (Object shown : ShadowDialog.getShownDialogs()) {
			dialog = shown instanceof AlertDialog ? (AlertDialog) shown : dialog; // the other dialogs: Play services, push
		}
		assertEquals("Keine Internetverbindung", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.runUntil(() -> false, 200);
		// Confirming the dialog is expected to load a local file page named index_epaper_.html
		// under an html directory; the assertion message is the page actually loaded.
		assertTrue(page(), page().matches("file:///.*/html/index_epaper_\\.html"));
	}

	@Test public void offlineWithoutTheCacheTheOfflinePageAndButtonShowUntilTheNetworkIsBack() throws Exception {
		NativeApp.connect(false);
		// Turning the offline cache off selects the bundled offline page instead of the cached
		// e-paper page.
		FcmsProperties.getInstance().setProperties(new org.json.JSONObject("{\"offlineCache\": false}"));
		// Built directly rather than through the app's launch, so this screen is created while
		// offline and with the cache off.
		org.robolectric.android.controller.ActivityController<MainBrowserActivity> screen = Robolectric.buildActivity(MainBrowserActivity.class).setup();
		app.runUntil(() -> false, 200);
		assertEquals("file:///android_asset/offline.html", page());
		View button = screen.get().findViewById(R.id.offlineButton);
		assertEquals(View.VISIBLE, button.getVisibility());
		NativeApp.connect(true);
		// Pausing and resuming makes the screen react to the restored connection: the offline
		// button must disappear and a toast must announce it.
		screen.pause().resume();
		app.runUntil(() -> false, 200);
		assertEquals(View.GONE, button.getVisibility());
		assertEquals("Die Internetverbindung ist wieder da.", ShadowToast.getTextOfLatestToast());
	}

	@Test public void linksGoWhereTheRouterSays() {
		tap(HOME);
		assertEquals(HOME, page());
		// A relative section path opens an overview screen, whose page is that path resolved
		// against HOME.
		tap("/lokales/");
		OverviewPageBrowserActivity overview = app.runUntilFront(OverviewPageBrowserActivity.class, 5000);
		assertEquals(HOME + "lokales/", page());
		// the section's page names its section through the bridge
		WebView view = overview.findViewById(R.id.mainWebView);
		((MainBrowserJavaScriptInterface) shadowOf(view).getJavascriptInterface("Android")).setSectionName("Lokales");
		app.runUntil(() -> false, 200);
		// Once the bridge has set the section name, the overview's toolbar is expected to show
		// that text and hide its logo.
		assertEquals("Lokales", ((TextView) overview.findViewById(R.id.toool_logo_ressort_desc)).getText().toString());
		assertFalse(overview.findViewById(R.id.toolbar_logo).isShown());
		app.back();
		// Back from the overview must return to the very same main activity instance, not to a new
		// one.
		assertSame(main, app.top());
		tap("https://www.example.org/bericht");
		// A foreign host opens in the external browser, which is expected to use the host name as
		// its title.
		assertEquals("www.example.org", app.runUntilFront(ExternalBrowserActivity.class, 5000).getTitle());
		app.back();
		tap("https://www.newsportal.example.org/bericht"); // a foreign host whose name begins with the site's
		assertEquals("www.newsportal.example.org", app.runUntilFront(ExternalBrowserActivity.class, 5000).getTitle());
		app.back();
		// A path of this epa form opens the e-paper page browser instead of an overview.
		tap(HOME + "politik/epa4711,3");
		assertNotNull(app.runUntilFront(EpaPageBrowserActivity.class, 5000));
		app.back();
		// fcmsapp links are app commands. shareText sends an ACTION_SEND intent carrying the
		// decoded text, so %20 becomes a space.
		tap("fcmsapp://shareText?text=Hallo%20Welt");
		// app.others collects the intents that leave the app; the newest one is the share.
		Intent share = app.others.get(app.others.size() - 1);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Hallo Welt", share.getStringExtra(Intent.EXTRA_TEXT));
		tap("fcmsapp://login");
		// The login command shows the login layer inside the main screen, which is the parent of
		// login_content, instead of opening a new screen.
		assertEquals(View.VISIBLE, ((View) main.findViewById(R.id.login_content).getParent()).getVisibility());
		tap("fcmsapp://settings");
		assertNotNull(app.runUntilFront(PushServiceActivity.class, 5000));
	}

	@Test public void galleryLinksOfTheStartPageOpenTheGalleryOnTheSitesPageAndBackReturns() {
		// Both link forms drop their first path segment. For example, gallery/galerie/stadtfest/
		// opens the gallery on HOME plus galerie/stadtfest/.
		for (String link : new String[] {"gallery/galerie/stadtfest/", "articlepictures/lokales/neues-rathaus/bilder/"}) {
			tap("fcmsapp://" + link);
			assertNotNull(link, app.runUntilFront(GalleryActivity.class, 5000));
			assertEquals(HOME + link.substring(link.indexOf('/') + 1), page());
			app.back();
			// Back must bring the original main instance back to the front.
			assertSame(main, app.runUntilFront(MainBrowserActivity.class, 5000));
		}
	}

	@Test public void toolbarAndMenusDoWhatThePresenterSays() {
		click(R.id.toolbar_menu1);
		SideWaysNavigation drawer = main.findViewById(R.id.drawer);
		// The drawer's shown state is polled for up to 3 s instead of being checked at once.
		assertTrue(app.runUntil(drawer::isNavigationShown, 3000));
		ListView side = main.findViewById(R.id.list_sideways);
		// Row 1 is clicked using the adapter's own view for it; the test expects it to be the
		// lokales section.
		side.performItemClick(side.getAdapter().getView(1, null, side), 1, 1);
		assertNotNull(app.runUntilFront(OverviewPageBrowserActivity.class, 5000));
		assertEquals(HOME + "lokales/", page());
		// While an overview is in front, the main screen's toolbar is expected to show its
		// inactive menu button.
		assertEquals(View.VISIBLE, main.findViewById(R.id.toolbar_menu_inactive).getVisibility());
		click(R.id.toolbar_Logo); // the overview's logo: the start page, in the main screen
		assertSame(main, app.runUntilFront(MainBrowserActivity.class, 5000));
		click(R.id.toolbar_more);
		ListView overflow = main.findViewById(R.id.list_overflow);
		assertTrue(overflow.isShown());
		// Row 2 of the overflow list must be the settings entry.
		assertEquals("Einstellungen", ((TextView) overflow.getAdapter().getView(2, null, overflow).findViewById(R.id.list_entry_text)).getText().toString());
		// A click on the background layer must close the overflow list.
		click(R.id.mersistBackgroundLight);
		assertFalse(overflow.isShown());
		click(R.id.toolbar_search);
		assertNotNull(app.runUntilFront(OverviewPageBrowserActivity.class, 5000));
		assertEquals(HOME + "archiv/", page());
		app.back(); // back in front, the main screen reloads its page; a reload is refused for a second after that
		// 1100 ms outlasts the one-second lock after the reload, so the refresh click below is not
		// refused.
		app.runUntil(() -> false, 1100);
		// Counting starts here: the toolbar refresh and the pull-to-refresh must each load once,
		// giving loads + 2.
		int loads = LoadingWebView.pages.size();
		click(R.id.toolbar_refresh);
		assertEquals(HOME, page());
		main.onRefresh(); // pull-to-refresh
		app.runUntil(() -> false, 200);
		assertEquals(loads + 2, LoadingWebView.pages.size());
		// A static helper; false must hide the action bar of the given activity.
		BaseActivity.toogleActionBar(main, false);
		assertFalse(main.getSupportActionBar().isShowing());
	}

	@Test public void theBottomBarShowsTheConfigsEntriesCountsTheUsersTopicsAndGivesWayWhileScrollingDown() {
		BottomNavigation bar = main.findViewById(R.id.commandNavi);
		// The bar is polled for up to 5 s until it is shown with three children.
		assertTrue(app.runUntil(() -> bar.isShown() && bar.getChildCount() == 3, 5000));
		String[] titles = new String[3];
		for (int i = 0; i < 3; i++) {
			titles[i] = ((TextView) bar.getChildAt(i).findViewById(R.id.list_entry_text)).getText().toString();
		}
		assertArrayEquals(new String[] {"Start", "Meine Themen", "Archiv"}, titles);
		// Child 2 is Archiv, which opens the archive overview.
		bar.getChildAt(2).performClick();
		assertNotNull(app.runUntilFront(OverviewPageBrowserActivity.class, 5000));
		assertEquals(HOME + "archiv/", page());
		app.back();
		// back before an overview's bar is built: its entries are built 20 ms after its first layout with the menus;
		// with frames only as the app's steps move the clock, 16 ms a step, the step of that layout ends before them
		ShadowChoreographer.setPaused(true);
		WebView view = main.findViewById(R.id.mainWebView);
		// Called directly rather than through tap(): tap's 200 ms run would let the overview build
		// its bar before the check.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "/sport/"));
		// One-element arrays let the lambda below keep state from one polling call to the next.
		Activity[] overview = {null};
		boolean[] laidOut = {false};
		assertTrue(app.runUntil(() -> {
			// The first time an overview is in front, its side menu is checked and a layout
			// listener is added. The listener marks laidOut once a layout happens while menus are
			// present.
			if (overview[0] == null && app.top() instanceof OverviewPageBrowserActivity) {
				overview[0] = app.top();
				ListView menu = overview[0].findViewById(R.id.list_sideways);
				laidOut[0] = menu.getCount() > 0; // menus that came while it started: any layout was just now
				overview[0].findViewById(R.id.commandNavi).getViewTreeObserver().addOnGlobalLayoutListener(() -> laidOut[0] |= menu.getCount() > 0);
			}
			return laidOut[0];
		}, 5000));
		// Right after that layout the 20 ms delay has not yet passed, so the overview's bar must
		// still be empty.
		assertEquals(0, ((BottomNavigation) overview[0].findViewById(R.id.commandNavi)).getChildCount());
		// Back is pressed while the build is still pending; the main screen must then be in front
		// again within 1 s.
		app.back();
		ShadowChoreographer.setPaused(false);
		assertSame(main, app.runUntilFront(MainBrowserActivity.class, 1000));
		click(R.id.toolbar_login);
		// Opens the login form from the login layer; the form's fields are polled for, since they
		// appear only after this click.
		click(R.id.login_initscreen_loggedout_log_text);
		assertTrue(app.runUntil(() -> main.findViewById(R.id.login_screen_login_username_edit) != null, 5000));
		((EditText) main.findViewById(R.id.login_screen_login_username_edit)).setText("anna");
		((EditText) main.findViewById(R.id.login_screen_login_pass_edit)).setText("lesen123");
		// Logs in with the backend's test credentials set just above.
		click(R.id.login_screen_login_button_ok);
		TextView counter = bar.getChildAt(1).findViewById(R.id.list_entry_counter);
		// After login the topics counter on entry 1 must appear, and the backend is expected to
		// report three topics.
		assertTrue(app.runUntil(counter::isShown, 10000));
		assertEquals("3", counter.getText().toString());
		View page = main.findViewById(R.id.mainWebView);
		// The checks follow each scroll at once with no clock step, so the bar must hide at 400
		// and show again at 100 without any delay.
		page.scrollTo(0, 400);
		assertFalse(bar.isShown());
		page.scrollTo(0, 100);
		assertTrue(bar.isShown());
	}

	@Test public void theOldNavigationsTabsKeepTheirEntriesInOrderAndEachTitleWithItsPath() {
		StringBuilder tab = new StringBuilder("{");
		for (int i = 0; i < 11; i++) { // each entry with a field besides the four
			// Each entry gets a name, a path, both icon URLs and an extra id field, all built from
			// its index. Entry 3, for example, becomes name "3", path "/3/" and icons "/i/3.png"
			// and "/i/3a.png".
			tab.append(i == 0 ? "" : ",").append(String.format("\"%1$d\": {\"name\": \"%1$d\", \"path\": \"/%1$d/\", \"icon_url\": \"/i/%1$d.png\", \"icon_url_aktiv\": \"/i/%1$da.png\", \"id\": %1$d}", i));
		}
		StringsFirstTab first = new StringsFirstTab(tab.append("}").toString());
		// Titles must keep the key order 0 to 10; ordering the keys as text would put 10 right
		// after 1.
		assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", first.getTitleArray().toString());
		assertEquals(11, first.getIconArrayActive().size());
		StringsSecondTab second = new StringsSecondTab("{\"0\": {\"name\": \"Impressum\"}, \"1\": {\"name\": \"Kontakt\", \"path\": \"/kontakt/\"}}");
		// Entry 0 has no path and is expected to be dropped, so titles and paths stay paired by
		// index.
		assertEquals("[Kontakt]", second.getTitleArray().toString());
		assertEquals("[/kontakt/]", second.getPfadeArray().toString());
	}

	@Test public void theOldNavigationCountsItsTabsAfreshOnEachLoad() {
		NavigationDrawer drawer = new NavigationDrawer(main);
		drawer.setId(R.id.drawer_layout);
		((ViewGroup) main.findViewById(R.id.frame)).addView(drawer);
		// The controller is built only after a NavigationDrawer with id drawer_layout is in the
		// main screen's frame.
		NavigationController controller = new NavigationController(main);
		ValueContainerNavigation values = new ValueContainerNavigation(controller);
		controller.setValueContainerNavigation(values);
		values.setValuesFirstTab(new ValuesFirstTab());
		values.setValuesSecondTab(new ValuesSecondTab());
		values.setStringsFirstTab(new StringsFirstTab("{\"0\": {\"name\": \"Start\", \"path\": \"/\"}}"));
		values.setStringsSecondTab(new StringsSecondTab("{}"));
		values.initLists();
		// tabCounter is static and shared; with an empty second tab, only one tab counts.
		assertEquals(1, ValueContainerNavigation.tabCounter);
		values.setStringsSecondTab(new StringsSecondTab("{\"0\": {\"name\": \"Kontakt\", \"path\": \"/kontakt/\"}}"));
		values.initLists();
		// The second initLists must count afresh: with the second tab filled the count is 2, not 1
		// + 2 = 3.
		assertEquals(2, ValueContainerNavigation.tabCounter);
		assertTrue(ValueContainerNavigation.shouldSecondTabEnabled);
	}

	@Test public void aRecycledRowOfTheOldOverflowShowsAndLoadsItsOwnEntry() {
		ValuesOverflow values = new ValuesOverflow("{\"0\": {\"name\": \"Impressum\", \"path\": \"/impressum/\"}, \"1\": {\"name\": \"Kontakt\", \"path\": \"/kontakt/\"}}", main);
		// The adapter is given as many rows as there are titles, here 2.
		OverflowClass.TextAdapterOverflow adapter = new OverflowClass.TextAdapterOverflow(values, values.getTitle().size());
		ListView list = new ListView(main);
		View row = adapter.getView(0, null, list);
		// Row 0 is created fresh. Passing it back as the recycled view for position 1 must reuse
		// the same view and rebind it to Kontakt.
		assertSame(row, adapter.getView(1, row, list));
		assertEquals("Kontakt", ((TextView) row.findViewById(R.id.text_overflow)).getText().toString());
		// A click on the reused row must load the entry of position 1, the kontakt path, not the
		// entry the row was first made for.
		row.performClick();
		assertNotNull(app.runUntilFront(OverviewPageBrowserActivity.class, 5000));
		assertEquals(HOME + "kontakt/", page());
	}

	@Test public void backClosesTheMenuThenTheLoginLayerThenGoesBackThenLeaves() {
		click(R.id.toolbar_menu1);
		SideWaysNavigation drawer = main.findViewById(R.id.drawer);
		assertTrue(app.runUntil(drawer::isNavigationShown, 3000));
		app.back();
		assertTrue(app.runUntil(() -> !drawer.isNavigationShown(), 3000));
		click(R.id.toolbar_login);
		View layer = (View) main.findViewById(R.id.login_content).getParent();
		assertEquals(View.VISIBLE, layer.getVisibility());
		app.back();
		// A full second passes before the layer is checked, so its closing has finished.
		app.runUntil(() -> false, 1000);
		assertEquals(View.GONE, layer.getVisibility());
		WebView view = main.findViewById(R.id.mainWebView);
		// The shadow reports that the page has history, so back must call goBack once instead of
		// leaving.
		shadowOf(view).setCanGoBack(true);
		app.back();
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		shadowOf(view).setCanGoBack(false);
		app.back();
		// With no history left, back must send the home intent, taking the user to the launcher
		// rather than finishing the screen.
		assertTrue(app.others.get(app.others.size() - 1).hasCategory(Intent.CATEGORY_HOME));
	}
}
