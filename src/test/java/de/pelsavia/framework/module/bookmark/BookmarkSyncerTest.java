/*
 * Runs BookmarkSyncer against the Backend with the "bookmark" property switched on in
 * FcmsProperties. It checks that a bookmark created offline is uploaded by the next sync, and that
 * a bookmark deleted by flag leaves the server and then the local database. It also checks that an
 * insert made while online goes up at once. Syncs run off the test thread, so completion is
 * detected by polling: the stored sync time for whole syncs, and the row's synced id for single
 * uploads.
 */
package de.pelsavia.framework.module.bookmark;

import android.app.Application;
import android.content.ContentValues;

import backend.Backend;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import de.pelsavia.webapp.oon.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static de.pelsavia.framework.module.bookmark.BookmarkDbContractTest.insert;
import static de.pelsavia.framework.module.bookmark.BookmarkDbContractTest.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final BookmarkSyncer syncer = new BookmarkSyncer();

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void init() throws Exception {
		SharedPrefsController.init(app);
		BaseClass.init(app, app.getString(R.string.url_smartphone), app.getString(R.string.url_tablet),
				app.getString(R.string.alternative_smartphone_url), app.getString(R.string.alternative_tablet_url),
				app.getString(R.string.url_main), 1);
		FcmsProperties.getInstance().setProperties(new JSONObject().put("bookmark", true));
	}

	/** The server's bookmarks of this device, by id. */
	private static Map<String, String> server() throws Exception {
		Map<String, Object> device = new HashMap<>();
		// Queries the list endpoint with Device.id as deviceId and maps each server id to its
		// description.
		device.put("deviceId", Device.id(RuntimeEnvironment.getApplication()));
		JSONArray list = new HttpRequest().getJson(BaseClass.getInstance().buildBaseUrl("_fWS/json/bookmark/0/list"), device).getJSONArray("data");
		Map<String, String> bookmarks = new HashMap<>();
		for (int i = 0; i < list.length(); i++) {
			bookmarks.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i).getString("description"));
		}
		return bookmarks;
	}

	private Bookmark row(Bookmark bookmark) {
		List<Bookmark> rows = select(app, BookmarkDbContract.getBookmarkSyncFieldQuery(bookmark.getId()));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private void syncAndWait() throws InterruptedException {
		// Removing the stored sync time first makes its reappearance the sign that this sync has
		// finished. The loop polls every 50 ms for up to 400 rounds, 20 s in all.
		SharedPrefsController.getInstance().remove(GlobalePrefs.EPAPER_BOOKMARK_SYNCTIME);
		syncer.startUniqueSync(app);
		for (int i = 0; i < 400 && SharedPrefsController.getInstance().readValue(GlobalePrefs.EPAPER_BOOKMARK_SYNCTIME) == null; i++) {
			Thread.sleep(50);
		}
		assertNotNull("sync time stored", SharedPrefsController.getInstance().readValue(GlobalePrefs.EPAPER_BOOKMARK_SYNCTIME));
	}

	@Test
	public void offlineBookmarksReachTheServerOnTheNextSyncAndDeletedOnesLeaveIt() throws Exception {
		// With the connection marked offline, insertNewBookmark leaves the row only local and
		// readyToSync is false, so the server must not have it yet.
		GlobalState.getInstance().setConnectionStatus(false);
		syncer.startContinuallySync(app);
		Bookmark offline = insert(app, "11", new BookmarkTime().getCurrentTime(), "added offline");
		syncer.insertNewBookmark(offline);
		assertFalse(syncer.readyToSync());
		assertFalse(server().containsValue("added offline"));

		GlobalState.getInstance().setConnectionStatus(true);
		syncAndWait();
		// After the sync, the local row carries the server's id as its synced id, under which the
		// server lists the description.
		String syncedId = row(offline).getSyncedId();
		assertEquals("added offline", server().get(syncedId));

		// the deleted one goes
		ContentValues values = new ContentValues();
		values.put("ep_bo_deleted", "1");
		// Sets the deleted flag the same way BookmarkActivity does. The next sync removes the
		// bookmark from the server and then the local row, so row() returns null.
		BookmarkDbContract.updateBookmark(app, values, "ep_bo_id=" + offline.getId(), new BookmarkDbContractTest.Recorder());
		syncAndWait();
		assertFalse(server().containsKey(syncedId));
		assertNull("removed locally once the server deleted it", row(offline));

		// online, a new bookmark goes up at once
		Bookmark online = insert(app, "11", new BookmarkTime().getCurrentTime(), "added online");
		syncer.insertNewBookmark(online);
		// No sync is started here: while online, insertNewBookmark uploads the row by itself, and
		// the synced id appears within 400 polls of 50 ms.
		for (int i = 0; i < 400 && row(online).getSyncedId() == null; i++) {
			Thread.sleep(50);
		}
		assertTrue(server().containsKey(row(online).getSyncedId()));
	}
}
