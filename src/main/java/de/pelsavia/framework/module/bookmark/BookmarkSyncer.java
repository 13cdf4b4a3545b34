/*
 * Keeps the local bookmark table and the server in step. It uploads rows that have no server id
 * and stores the id the server returns. Rows marked deleted are deleted on the server, if they
 * ever got there, and then removed locally. One LOCK serialises every pass, so a single upload and
 * a full sync never run at the same time. Each web call is made synchronous by an Answer that
 * waits on a latch. The sync time is written only when every call in the pass got an answer.
 */
package de.pelsavia.framework.module.bookmark;

import android.content.ContentValues;
import android.content.Context;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.web.FcmsWebservice.IWebserviceCallback;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Gleicht die lokalen Lesezeichen mit dem Server ab: neue werden hochgeladen (die Id des Servers wird
 * ihre syncedId), geloeschte auf dem Server geloescht und dann lokal entfernt, Lesezeichen des Servers,
 * die lokal fehlen, eingetragen. Nach einem Abgleich, auf den der Server ganz geantwortet hat, steht
 * die Zeit in EPAPER_BOOKMARK_SYNCTIME. Es laeuft immer nur ein Abgleich zugleich.
 */
public class BookmarkSyncer extends BasicClass {

	/**
	 * Minutes between the end of one scheduled pass and the start of the next, because the
	 * schedule uses a fixed delay.
	 */
	private static final long INTERVAL_MINUTES = 15;

	/**
	 * Selects rows that have no server id yet and are not marked deleted. A bookmark deleted
	 * before it was ever uploaded is therefore never sent; remove simply drops it.
	 */
	private static final String NOT_SYNCED = BookmarkDbContract.SYNCED_ID + " IS NULL AND "
			+ BookmarkDbContract.NOT_DELETED;

	/**
	 * Guards every database and web round trip made by insertNewBookmark and sync, and the
	 * one-time creation of the scheduler.
	 */
	private static final Object LOCK = new Object();

	/** Der Anwendungskontext, sobald ein Abgleich gestartet wurde */
	private static Context context;

	/**
	 * Created at most once, under LOCK. Later calls to startContinuallySync only replace the
	 * context.
	 */
	private static ScheduledExecutorService continually;

	/**
	 * @return true, wenn abgeglichen werden kann: die Datenbank ist bekannt, Lesezeichen sind
	 *         eingeschaltet und die App ist online
	 */
	public boolean readyToSync() {
		// context stays null until startUniqueSync or startContinuallySync has run, so nothing
		// syncs before one of them.
		return context != null && FcmsProperties.getInstance().getBool("bookmark")
				&& GlobalState.getInstance().isOnline();
	}

	/** Laedt ein eben gespeichertes Lesezeichen hoch; ohne Verbindung uebernimmt es der naechste Abgleich. */
	public void insertNewBookmark(final Bookmark bookmark) {
		// When this check fails the row stays unsynced, and NOT_SYNCED picks it up on the next
		// pass.
		if (readyToSync()) {
			new ThreadFactory().trigger(() -> {
				synchronized (LOCK) {
					// The NOT_SYNCED condition makes this a no-op when a sync that held LOCK first
					// has already uploaded the row, so the row is never sent twice.
					for (Bookmark row : rows(BookmarkDbContract.getBookmarkSyncFieldQuery(bookmark.getId())
							+ " AND " + NOT_SYNCED)) {
						upload(row);
					}
				}
			});
		}
	}

	/** Ein Abgleich, im Hintergrund. */
	public void startUniqueSync(Context ctx) {
		// Only the application context is kept in the static field, so no Activity is held beyond
		// its life.
		context = ctx.getApplicationContext();
		if (readyToSync()) {
			new ThreadFactory().trigger(this::sync);
		}
	}

	/** Oeffnet die Datenbank und gleicht sofort und dann alle INTERVAL_MINUTES ab. */
	public void startContinuallySync(Context ctx) {
		context = ctx.getApplicationContext();
		synchronized (LOCK) {
			if (continually == null) {
				// A daemon thread, so the schedule never keeps the process alive on its own.
				continually = Executors.newSingleThreadScheduledExecutor(job -> {
					final Thread thread = new Thread(job, "BookmarkSyncer");
					thread.setDaemon(true);
					return thread;
				});
				// An initial delay of 0 runs the first pass at once. Each later pass starts
				// INTERVAL_MINUTES after the previous one finished.
				continually.scheduleWithFixedDelay(() -> {
					// The database is opened before readyToSync on every pass, so each pass works
					// on an open database.
					BookmarkDbContract.open(context);
					if (readyToSync()) {
						sync();
					}
				}, 0, INTERVAL_MINUTES, TimeUnit.MINUTES);
			}
		}
	}

	private void sync() {
		// The try sits inside the lock. A RuntimeException is logged rather than escaping, which
		// matters because an exception thrown by a fixed-delay task cancels all its later runs.
		synchronized (LOCK) {
			try {
				boolean answered = true;
				for (Bookmark bookmark : rows(NOT_SYNCED)) {
					// The non-short-circuit &= still tries every row after a failure. For example,
					// three uploads returning true, false, true attempt all three and leave
					// answered false.
					answered &= upload(bookmark);
				}
				// Deletions run after uploads. Deleted rows are taken whether or not they carry a
				// server id; remove decides per row.
				for (Bookmark bookmark : rows(BookmarkDbContract.DELETED + "='1'")) {
					answered &= remove(bookmark);
				}
				// The time is skipped if any upload or delete went unanswered, so
				// EPAPER_BOOKMARK_SYNCTIME only marks passes that were complete.
				if (answered) {
					SharedPrefsController.getInstance().writeValue(
							SharedPrefsController.GlobalePrefs.EPAPER_BOOKMARK_SYNCTIME, new BookmarkTime().getCurrentTime());
				}
			} catch (RuntimeException e) {
				getLogger().error(e);
			}
		}
	}

	/** @return false, wenn der Server keine Id geliefert hat */
	private boolean upload(Bookmark bookmark) {
		final Answer answer = new Answer();
		new BookmarkWebService(answer).addBookmark(bookmark);
		// get() blocks for up to one minute. If it returns non-null, the latch has already been
		// counted down, so the second call returns at once.
		final JSONObject data = answer.get() == null ? null : answer.get().optJSONObject("data");
		// optString with a null fallback makes a missing "id" count as no answer.
		final String syncedId = data == null ? null : data.optString("id", null);
		if (syncedId == null) {
			return false;
		}
		final ContentValues values = new ContentValues();
		values.put(BookmarkDbContract.SYNCED_ID, syncedId);
		// The row is matched again by its local id, and only SYNCED_ID changes. The Result passed
		// in ignores the update callback.
		BookmarkDbContract.updateBookmark(context, values,
				BookmarkDbContract.getBookmarkSyncFieldQuery(bookmark.getId()), new Result());
		return true;
	}

	/** Loescht ein geloeschtes Lesezeichen auf dem Server (falls es dort war) und dann lokal. */
	private boolean remove(Bookmark bookmark) {
		// A row without a server id was never uploaded, so it skips the web call and is deleted
		// locally right away.
		if (bookmark.getSyncedId() != null) {
			final Answer answer = new Answer();
			new BookmarkWebService(answer).deleteBookmark(bookmark.getSyncedId());
			// Any response with data counts as answered; the "deleted" flag in it is not checked.
			// Without an answer within a minute, the local row stays and is retried on the next
			// pass.
			if (answer.get() == null) {
				return false;
			}
		}
		BookmarkDbContract.deleteBookmark(context, bookmark.getId(), new Result());
		return true;
	}

	/**
	 * Returns whatever Result.select stored. The loops rely on BookmarkDbContract.select
	 * delivering the list before it returns.
	 */
	private List<Bookmark> rows(String where) {
		final Result result = new Result();
		BookmarkDbContract.select(context, where, result);
		return result.list;
	}

	/** Nimmt das Ergebnis einer Datenbank-Operation auf. */
	private static final class Result implements BookmarkDBCallback {
		/**
		 * Set only by select. The other callbacks are empty because upload and remove do not read
		 * their results.
		 */
		private List<Bookmark> list;

		@Override
		public void select(List<Bookmark> list) {
			this.list = list;
		}

		@Override
		public void update() {
		}

		@Override
		public void insert(long id) {
		}

		@Override
		public void delete(int count) {
		}

		@Override
		public void count(long counter) {
		}
	}

	/** Wartet auf die Antwort eines Aufrufs: ihr JSON, null ohne Antwort. */
	private static final class Answer implements IWebserviceCallback {
		/**
		 * Counted down once by the response. get() waits on it with a one-minute limit.
		 */
		private final CountDownLatch done = new CountDownLatch(1);
		private JSONObject data;

		@Override
		public void webServiceResponse(WebserviceResponse response) {
			data = response.getData();
			done.countDown();
		}

		JSONObject get() {
			try {
				// On timeout or interrupt, data is still null, which callers treat as no answer.
				// The interrupt flag is restored for the thread's owner.
				done.await(1, TimeUnit.MINUTES);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return data;
		}
	}
}
