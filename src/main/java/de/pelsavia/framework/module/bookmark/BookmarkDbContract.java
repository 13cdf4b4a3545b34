/*
 * Static access to the bookmark table through one cached SQLiteOpenHelper tied to the application
 * context. Callers build conditions with getAllBookmarksQuery or getBookmarkSyncFieldQuery and
 * pass them to select or updateBookmark. insertBookmark writes a Bookmark's stored fields.
 * deleteBookmark removes a row for good, unlike marking it deleted through an update. Each
 * operation opens the database on the caller's thread and reports straight to its callback.
 */
package de.pelsavia.framework.module.bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Die Tabelle der Lesezeichen in der SQLite-Datenbank der App. Jede Operation laeuft auf dem Thread
 * des Aufrufers und meldet ihr Ergebnis an den BookmarkDBCallback. Bedingungen (where) sind
 * SQL-Ausdruecke ueber die Spalten; ein leerer Ausdruck waehlt alle Zeilen.
 */
public final class BookmarkDbContract {

	static final String TABLE = "ep_bookmark";
	static final String ID = "ep_bo_id";
	static final String EPAPER_ID = "ep_bo_epaper_id";
	static final String PAGE = "ep_bo_page";
	static final String TIME = "ep_bo_time";
	static final String DESCRIPTION = "ep_bo_description";
	static final String DELETED = "ep_bo_deleted";
	static final String SYNCED_ID = "ep_bo_synced_id";

	/** Nicht geloeschte Zeilen */
	static final String NOT_DELETED = DELETED + "='0'";

	/**
	 * Shared by every call and replaced only when the application context differs, so the same
	 * helper serves the database across calls.
	 */
	private static Helper helper;

	private BookmarkDbContract() {
	}

	/**
	 * @param ePaperId Die Ausgabe; "" (oder null) fuer alle Ausgaben
	 * @return Bedingung fuer alle nicht geloeschten Lesezeichen der Ausgabe
	 */
	public static String getAllBookmarksQuery(String ePaperId) {
		// select takes a single condition string, so the value is quoted as an SQL literal
		return ePaperId == null || ePaperId.isEmpty() ? NOT_DELETED
				: NOT_DELETED + " AND " + EPAPER_ID + "=" + DatabaseUtils.sqlEscapeString(ePaperId);
	}

	/**
	 * @param id Die ep_bo_id
	 * @return Bedingung fuer die eine Zeile, etwa um ihre syncedId zu lesen
	 */
	public static String getBookmarkSyncFieldQuery(String id) {
		// Escaped as a quoted literal, so the id compares as text; SQLite's numeric affinity on
		// the integer key still matches it, so '7' finds row 7.
		return ID + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(id));
	}

	/** Liefert die Lesezeichen zur Bedingung, das neueste zuerst. */
	public static void select(Context context, String where, BookmarkDBCallback callback) {
		final List<Bookmark> list = new ArrayList<>();
		// Ordering by id after time gives equal times a fixed order, newest insert first; a null
		// or empty where selects every row, deleted ones included, and the cursor is closed before
		// the callback runs.
		try (Cursor cursor = open(context).query(TABLE, null, where, null, null, null,
				TIME + " DESC, " + ID + " DESC")) {
			while (cursor.moveToNext()) {
				final Bookmark bookmark = new Bookmark(text(cursor, EPAPER_ID), text(cursor, PAGE),
						text(cursor, TIME), text(cursor, DESCRIPTION));
				bookmark.setId(text(cursor, ID));
				bookmark.setDeleted(text(cursor, DELETED));
				bookmark.setSyncedId(text(cursor, SYNCED_ID));
				list.add(bookmark);
			}
		}
		callback.select(list);
	}

	/** Zaehlt die nicht geloeschten Lesezeichen aller Ausgaben. */
	public static void currentBookmarkCount(Context context, BookmarkDBCallback callback) {
		// Counts across all editions straight from the table, without building Bookmark objects.
		callback.count(DatabaseUtils.queryNumEntries(open(context), TABLE, DELETED + "=?", new String[] {"0"}));
	}

	public static void updateBookmark(Context context, ContentValues values, String where,
			BookmarkDBCallback callback) {
		// No where arguments are passed, so the condition must carry its own quoted values, as the
		// query builders do; a null where updates every row, and the callback fires whether or not
		// a row matched.
		open(context).update(TABLE, values, where, null);
		callback.update();
	}

	public static void insertBookmark(Context context, Bookmark bookmark, BookmarkDBCallback callback) {
		final ContentValues values = new ContentValues();
		values.put(EPAPER_ID, bookmark.getEpaperId());
		values.put(PAGE, bookmark.getEpaperPage());
		values.put(TIME, bookmark.getTime());
		values.put(DESCRIPTION, bookmark.getDescription());
		values.put(DELETED, bookmark.getDeleted());
		values.put(SYNCED_ID, bookmark.getSyncedId());
		// insert returns the new row id, or -1 on error, and it goes straight to the callback; the
		// bookmark object's own id stays unset.
		callback.insert(open(context).insert(TABLE, null, values));
	}

	/** Entfernt die Zeile ganz (nach dem Abgleich eines geloeschten Lesezeichens). */
	static void deleteBookmark(Context context, String id, BookmarkDBCallback callback) {
		// id is bound as an argument, so no quoting is needed; the count is 0 when the row is
		// already gone.
		callback.delete(open(context).delete(TABLE, ID + "=?", new String[] {id}));
	}

	/** Oeffnet (und erzeugt beim ersten Mal) die Datenbank der Anwendung. */
	static synchronized SQLiteDatabase open(Context context) {
		final Context application = context.getApplicationContext();
		// A different application context gets a new helper; otherwise the existing helper and its
		// database are reused.
		if (helper == null || helper.application != application) {
			helper = new Helper(application);
		}
		return helper.getWritableDatabase();
	}

	private static String text(Cursor cursor, String column) {
		// Throws for a column missing from the cursor; select queries all columns, so all seven
		// are present.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	private static final class Helper extends SQLiteOpenHelper {

		private final Context application;

		Helper(Context application) {
			// onCreate runs only when this database file does not yet exist.
			super(application, "bookmarks.db", null, 1);
			this.application = application;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// AUTOINCREMENT means ids of deleted rows are never handed out again; the deleted
			// column defaults to '0', so a row inserted without it counts as not deleted.
			db.execSQL("CREATE TABLE " + TABLE + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ EPAPER_ID + " TEXT, " + PAGE + " TEXT, " + TIME + " TEXT, " + DESCRIPTION + " TEXT, "
					+ DELETED + " TEXT NOT NULL DEFAULT '0', " + SYNCED_ID + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
