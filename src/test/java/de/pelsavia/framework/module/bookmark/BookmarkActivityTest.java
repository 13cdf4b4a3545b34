/*
 * Drives the bookmark list through the whole app using NativeApp and the Backend, with
 * LoadingWebView as a shadow. Helpers launch the app under a chosen device id, open the list from
 * settings or from a reader page, read the adapter, add through the "+" dialog and fetch the
 * server's ids for the device. Local rows are written and read directly through
 * BookmarkDbContractTest's insert and select. This lets tests seed bookmarks before launch and
 * check the database after a UI action. Waits use runUntil with timeouts.
 */
package de.pelsavia.framework.module.bookmark;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import backend.Backend;
import de.pelsavia.framework.module.ereader.activity.EreaderActivityTest;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.settings.SettingsScreens;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static de.pelsavia.framework.module.bookmark.BookmarkDbContractTest.insert;
import static de.pelsavia.framework.module.bookmark.BookmarkDbContractTest.select;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The bookmark list as settings open it (code 2008): main screen → overflow → settings → "Lesezeichen"; and as the reader's drawer opens it (2004). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class BookmarkActivityTest {

	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * The launch callback passed to NativeApp does nothing.
	 */
	private final NativeApp app = new NativeApp(activity -> { });

	@BeforeClass public static void backend() throws Exception { Backend.start(); }

	/** Starts the app on a device of its own (the server keeps bookmarks per device). */
	private void launch(String device) {
		// Setting ANDROID_ID before launch gives each test its own set of bookmarks on the server,
		// so server() sees only that test's rows.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, device);
		app.launch();
		// Waits up to 20 s for the main screen, then opens settings from it.
		SettingsScreens.open(app, app.runUntilFront(MainBrowserActivity.class, 20000));
	}

	private BookmarkActivity bookmarks() {
		SettingsScreens.click(app, "Lesezeichen");
		BookmarkActivity screen = app.runUntilFront(BookmarkActivity.class, 5000);
		// Waiting for the list view to become visible lets loading finish before the adapter is
		// read.
		assertTrue(app.runUntil(() -> screen.listView.getVisibility() == View.VISIBLE, 5000));
		return screen;
	}

	private static List<String> listed(BookmarkActivity screen) {
		List<String> descriptions = new ArrayList<>();
		for (int i = 0; i < screen.listView.getAdapter().getCount(); i++) {
			// Each adapter item is a Bookmark, read back by its description.
			descriptions.add(((Bookmark) screen.listView.getAdapter().getItem(i)).getDescription());
		}
		return descriptions;
	}

	/** The ids of this device's bookmarks on the server. */
	private Set<String> server() throws Exception {
		java.util.Map<String, Object> device = Collections.singletonMap("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
		// Queries the list endpoint with this device's ANDROID_ID as deviceId and collects the
		// "id" of every entry under "data".
		JSONArray list = new HttpRequest().getJson(BaseClass.getInstance().buildBaseUrl("_fWS/json/bookmark/0/list"), device).getJSONArray("data");
		Set<String> ids = new HashSet<>();
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getString("id"));
		}
		return ids;
	}

	@Test public void settingsListAllBookmarksNewestFirstAndTellWhenThereAreNone() {
		launch("bookmarks-list");
		BookmarkActivity screen = bookmarks();
		// Opened from settings with nothing stored, the list shows a toast saying there are no
		// bookmarks yet, uses the all-bookmarks title and hides the add button.
		assertEquals("Es sind noch keine Lesezeichen vorhanden.", ShadowToast.getTextOfLatestToast());
		assertEquals("Alle Lesezeichen", screen.title.getText().toString());
		assertEquals(0, screen.listView.getAdapter().getCount());
		assertEquals(View.GONE, screen.edit.getVisibility()); // nothing to add from settings
		// Going back to settings makes the next bookmarks() call load the list from the database
		// again.
		app.back();
		insert(context, "11", "2026-03-01 10:00:00", "Mitte");
		insert(context, "12", "2026-03-02 10:00:00", "Neu");
		// The rows are inserted out of order, and two share issue 11, yet the list is ordered by
		// time alone across issues: Neu, Mitte, Alt.
		insert(context, "11", "2026-02-01 10:00:00", "Alt");
		assertEquals(java.util.Arrays.asList("Neu", "Mitte", "Alt"), listed(bookmarks()));
	}

	@Test public void checkedBookmarksGoAfterTheConfirmAndLeaveTheServer() throws Exception {
		for (String name : new String[] {"Eins", "Zwei", "Drei"}) {
			insert(context, "11", "2026-03-01 10:00:00", name);
		}
		launch("bookmarks-delete");
		// the start's sync uploads them
		assertTrue(app.runUntil(() -> select(context, "ep_bo_synced_id IS NULL").isEmpty(), 10000));
		Set<String> synced = server();
		assertEquals(3, synced.size());
		BookmarkActivity screen = bookmarks();
		// Copies the adapter's rows before the deletion, so the expected survivor rows.get(1)
		// stays readable after the list changes.
		List<Bookmark> rows = new ArrayList<>(((BookmarkAdapter) screen.listView.getAdapter()).getBookmarks());
		for (int i : new int[] {0, 2}) {
			// Clicking a row's content selects it; rows 0 and 2 are selected, which the counter
			// then shows as 2.
			screen.listView.getAdapter().getView(i, null, screen.listView).findViewById(de.pelsavia.webapp.oon.R.id.bookmark_element_content).performClick();
		}
		assertEquals("2", screen.counter.getText().toString());
		screen.delete.performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Löschen", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The confirming action of this dialog sits on the negative button, labelled "Löschen".
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// A 100 ms wait on a condition that never holds, only to let posted work run.
		app.runUntil(() -> false, 100);
		// Only the unselected middle row remains, both in the list and in the undeleted rows of
		// the database, and the wrapper becomes INVISIBLE.
		assertEquals(Collections.singletonList(rows.get(1).getDescription()), listed(screen));
		assertEquals(View.INVISIBLE, screen.wrapper.getVisibility());
		assertEquals(1, select(context, BookmarkDbContract.getAllBookmarksQuery("")).size());
		// The server catches up asynchronously, so its id set is polled for up to 10 s until it
		// holds only the survivor's synced id; a request error counts as not yet.
		assertTrue(app.runUntil(() -> {
			try {
				return server().equals(Collections.singleton(rows.get(1).getSyncedId()));
			} catch (Exception e) {
				return false;
			}
		}, 10000));
	}

	@Test public void aBookmarkOpensTheMainScreenAtItsIssueAndPage() {
		insert(context, "4711", "2026-03-01 10:00:00", "Titelseite");
		launch("bookmarks-open");
		BookmarkActivity screen = bookmarks();
		// Clicking the description wrapper starts MainBrowserActivity with the issue id and the
		// page. "3" is the page every row from the insert helper gets. The list activity finishes.
		screen.listView.getAdapter().getView(0, null, screen.listView).findViewById(de.pelsavia.webapp.oon.R.id.boobkmark_element_description_wrapper).performClick();
		// the main screen hands the issue and page on to the reader
		Intent main = shadowOf(context).peekNextStartedActivity();
		assertEquals(MainBrowserActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("4711", main.getStringExtra("ePaperId"));
		assertEquals("3", main.getStringExtra("ePaperPage"));
		assertTrue(screen.isFinishing());
	}

	/** The reader at the page, its drawer's "Lesezeichen" clicked: this issue's bookmark list. */
	private BookmarkActivity fromTheReader(EreaderActivityTest reading, int page) throws Exception {
		// Opens the reader at the page through EreaderActivityTest, then clicks the drawer entry
		// with the bookmark_navi_entry string.
		reading.open(page);
		reading.menu(de.pelsavia.webapp.oon.R.string.bookmark_navi_entry);
		BookmarkActivity screen = reading.app.runUntilFront(BookmarkActivity.class, 5000);
		assertTrue(reading.app.runUntil(() -> screen.listView.getVisibility() == View.VISIBLE, 5000));
		return screen;
	}

	/** Clicks "+" and, if the name dialog shows, enters the name and adds. */
	private AlertDialog add(BookmarkActivity screen, EreaderActivityTest reading, String name) {
		screen.edit.performClick();
		// Lets the dialog appear before ShadowDialog's latest dialog is read.
		reading.app.runUntil(() -> false, 100);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Over the limit, the dialog has no userInput field, as the over-limit case below shows,
		// so nothing is typed and the dialog is returned for the caller to inspect.
		if (dialog.findViewById(de.pelsavia.webapp.oon.R.id.userInput) != null) {
			((EditText) dialog.findViewById(de.pelsavia.webapp.oon.R.id.userInput)).setText(name);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			reading.app.runUntil(() -> false, 100);
		}
		return dialog;
	}

	@Test public void theReaderAddsANamedBookmarkButNoEmptyNameAndNoneOverTheLimit() throws Exception {
		EreaderActivityTest reading = new EreaderActivityTest();
		BookmarkActivity screen = fromTheReader(reading, 1);
		assertEquals("Lesezeichen dieser Ausgabe", screen.title.getText().toString());
		// The reader hands the issue id and its current page to the list as a JSON string in the
		// initValues extra.
		assertEquals("{\"ePaperId\":\"4711\",\"initPage\":\"1\"}", screen.getIntent().getStringExtra("initValues"));
		assertEquals("Es sind noch keine Lesezeichen für diese Ausgabe vorhanden.", ShadowToast.getTextOfLatestToast());
		add(screen, reading, "Hafen");
		assertEquals(Collections.singletonList("Hafen"), listed(screen));
		assertTrue(reading.app.runUntil(() -> select(context, BookmarkDbContract.getAllBookmarksQuery("4711")).size() == 1, 5000));
		// The new bookmark is saved for issue 4711 at the reader's page 1.
		assertEquals("1", select(context, BookmarkDbContract.getAllBookmarksQuery("4711")).get(0).getEpaperPage());

		// An empty name is refused with a toast, and the list keeps its single row.
		add(screen, reading, "");
		assertEquals("Die Lesezeichen-Bezeichnung darf nicht leer sein", ShadowToast.getTextOfLatestToast());
		assertEquals(1, listed(screen).size());

		// Together with the one bookmark already added, these 49 rows make 50, the limit the
		// trailing comment names as bookmark.maxCount.
		for (int i = 1; i < 50; i++) { // bookmark.maxCount
			insert(context, "12", "2026-03-01 10:00:00", "Nr. " + i);
		}
		// Over the limit, "+" brings up a dialog whose message equals the activity's max-count
		// error string; neither the list nor the database gains a row.
		AlertDialog error = add(screen, reading, "Zu viel");
		assertEquals(screen.settingsBookmarkMaxBooksmarkErrorMessage, ((android.widget.TextView) error.findViewById(android.R.id.message)).getText().toString());
		assertEquals(1, listed(screen).size());
		assertEquals(50, select(context, BookmarkDbContract.getAllBookmarksQuery("")).size());
	}

	@Test public void aBookmarkOpensTheReaderAtItsPage() throws Exception {
		insert(context, "4711", "2026-03-01 10:00:00", "Seite drei");
		EreaderActivityTest reading = new EreaderActivityTest();
		BookmarkActivity screen = fromTheReader(reading, 1);
		screen.listView.getAdapter().getView(0, null, screen.listView).findViewById(de.pelsavia.webapp.oon.R.id.boobkmark_element_description_wrapper).performClick();
		// The seeded row's page is "3", so the click must open the reader at page 3.
		reading.reader(3);
	}
}
