/*
 * Tests BookmarkDbContract's listing, counting and deletion by flag, and provides the insert and
 * select helpers the other bookmark tests use. Every database call answers through a
 * BookmarkDBCallback. The Recorder keeps the last answer of each kind, and the helpers read it as
 * soon as the call returns, so they rely on the callback having run by then.
 */
package de.pelsavia.framework.module.bookmark;

import android.content.ContentValues;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BookmarkDbContractTest {

	private final Context app = RuntimeEnvironment.getApplication();

	/** Keeps the last answer of each kind. */
	static class Recorder implements BookmarkDBCallback {
		List<Bookmark> list;
		/**
		 * Initial values that stay in place when no answer has arrived.
		 */
		long id = -2;
		long count = -1;

		@Override public void select(List<Bookmark> list) { this.list = list; }
		@Override public void update() { }
		@Override public void insert(long id) { this.id = id; }
		@Override public void delete(int count) { }
		@Override public void count(long counter) { this.count = counter; }
	}

	static Bookmark insert(Context context, String ePaperId, String time, String description) {
		Recorder recorder = new Recorder();
		// Every row made by this helper gets page "3"; other tests rely on that value.
		Bookmark bookmark = new Bookmark(ePaperId, "3", time, description);
		BookmarkDbContract.insertBookmark(context, bookmark, recorder);
		// Takes the row id from the insert callback so that callers can address the row later.
		bookmark.setId(String.valueOf(recorder.id));
		return bookmark;
	}

	static List<Bookmark> select(Context context, String where) {
		Recorder recorder = new Recorder();
		BookmarkDbContract.select(context, where, recorder);
		return recorder.list;
	}

	private List<String> descriptions(String where) {
		List<String> descriptions = new ArrayList<>();
		for (Bookmark bookmark : select(app, where)) {
			descriptions.add(bookmark.getDescription());
		}
		return descriptions;
	}

	private long count() {
		Recorder recorder = new Recorder();
		BookmarkDbContract.currentBookmarkCount(app, recorder);
		return recorder.count;
	}

	@Test
	public void listsUndeletedBookmarksNewestFirstPerIssueOrAllAndCountsThem() {
		insert(app, "7", "2024-05-01 08:00:00", "old");
		insert(app, "8", "2024-05-02 08:00:00", "other issue");
		Bookmark newest = insert(app, "7", "2024-05-03 08:00:00", "new");

		// Without an issue id, all rows are listed newest first across issues; with an issue id,
		// only that issue's rows are listed, still newest first.
		assertEquals(Arrays.asList("new", "other issue", "old"), descriptions(BookmarkDbContract.getAllBookmarksQuery("")));
		assertEquals(Arrays.asList("new", "old"), descriptions(BookmarkDbContract.getAllBookmarksQuery("7")));
		// The issue id is treated as a quoted value, so an id that tries to close the quote
		// matches nothing instead of widening the query.
		assertEquals("a quoted value stays a value", 0, select(app, BookmarkDbContract.getAllBookmarksQuery("7' OR '1'='1")).size());
		assertEquals(3, count());

		// as BookmarkActivity deletes: only the flag is set
		ContentValues values = new ContentValues();
		values.put("ep_bo_deleted", "1");
		// Deletion only sets ep_bo_deleted to 1. The row stays in the table and drops out of the
		// listing and the count, but the sync-field query still returns it with its issue id.
		BookmarkDbContract.updateBookmark(app, values, "ep_bo_id=" + newest.getId(), new Recorder());

		assertEquals(Arrays.asList("other issue", "old"), descriptions(BookmarkDbContract.getAllBookmarksQuery("")));
		assertEquals(2, count());
		List<Bookmark> row = select(app, BookmarkDbContract.getBookmarkSyncFieldQuery(newest.getId()));
		assertEquals("1", row.get(0).getDeleted());
		assertEquals("7", row.get(0).getEpaperId());
	}
}
