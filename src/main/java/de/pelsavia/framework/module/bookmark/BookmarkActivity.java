package de.pelsavia.framework.module.bookmark;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindString;
import butterknife.BindView;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.brochure.presenter.InitValues;
import de.pelsavia.framework.module.ereader.activity.EreaderActivityIntentData;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Klasse zum Anzeigen der Lesezeichen
 *
 */
public class BookmarkActivity extends BaseActivity {

	@BindView (R.id.bookmark_activity_title)
	TextView title;
	
	@BindView (R.id.bookmark_delete)
	ImageView delete;
	
	@BindView (R.id.bookmark_list)
	ListView listView;
	
	@BindView (R.id.bookmark_edit)
	View edit;
	
	@BindView (R.id.bookmark_activity_wrapper_counter)
	View wrapper;
	
	@BindView (R.id.bookmark_activity_counter_text)
	TextView counter;

	/**
	 * Titel der Activity von der SettingsActivity und nicht vom Ereader aus
	 */
	@BindString(R.string.bookmark_activity_title_setting)
	String bookmarkActivityTitleSettings;

	/**
	 * Titel der Activity vom Ereader aus
	 */
	@BindString(R.string.bookmark_activity_title_ereader)
	String bookmarkActivityTitleEreader;

	/**
	 * Fehlermeldung, die gezeigt wird, wenn das Limit der Lesezeichen
	 * erreicht wurde.
	 */
	@BindString(R.string.settings_bookmark_max_booksmark_error_title)
	String settingsBookmarkMaxBooksmarkErrorTitle;
	@BindString(R.string.settings_bookmark_max_booksmark_error_message)
	String settingsBookmarkMaxBooksmarkErrorMessage;

	/**
	 * Meldungen, die im Dialog beim Loeschvorgang angezeigt werden
	 */
	@BindString(R.string.bookmark_delete_dialog_title)
	String deleteDialogTitle;
	@BindString(R.string.bookmark_delete_dialog_message)
	String deleteDialogMessage;
	@BindString(R.string.bookmark_delete_dialog_positive)
	String deleteDialogPos;
	@BindString(R.string.bookmark_delete_dialog_negative)
	String deleteDialogNeg;
	
	/**
	 * Die bookmarks
	 */
	private BookmarkAdapter adapter = null;

	/**
	 * Der eintretende entry
	 */
	private Bookmark entryBookmark = null;

	/**
	 * Zeigt an, ob die BookmarkActivity von den Einstellungen aufgerufen wurde
	 */
	private boolean isSettings = false;

	/**
	 * Startwerte fuer den Ereader
	 */
	private InitValues values = new InitValues();

	/**
	 * @see de.pelsavia.framework.core.acitivity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bookmark_activity);
		// The layout is set before super.onCreate, and getBookmarkData below writes to title, so
		// the views must be bound by the time it runs.
		super.onCreate(savedInstanceState);

		initToolbar();

		// Must run before initListView, which reads isSettings and entryBookmark as set here.
		getBookmarkData(getIntent());

		initListView();

	}

	/**
	 * Liest die bookmark-daten aus dem intent
	 * 
	 * @param intent
	 *            Der Intent
	 */
	private void getBookmarkData(final Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			// Target code 2008 (as settings starts it) or start code 2000 mean settings mode: all
			// bookmarks are listed and none can be added. Anything else means reader mode.
			if (intent.getExtras().getInt("targetCode") == 2008
					|| intent.getExtras().getInt("startCode") == 2000) {

				title.setText(bookmarkActivityTitleSettings);

				isSettings = true;
			} else {

				values = new InitValues().toObject(intent.getExtras().getString("initValues"));

				title.setText(bookmarkActivityTitleEreader);

				final String ePaperId = intent.getExtras().getString("ePaperId");
				final String page = intent.getExtras().getString("page");
				final String description = intent.getExtras().getString("description");


				// No creation time yet; one is only set when the bookmark is saved from the
				// dialog.
				entryBookmark = new Bookmark(ePaperId, page,null, description);

			}
		} else {
			// Leaves isSettings false and entryBookmark null.
			getLogger().error("Intent -> " + intent);
		}

	}
	
	/**
	 * Initialisiert die Listview
	 */
	private void initListView() {
		// Any failure while querying is only logged, and the list then stays hidden.
		try {
			final List<Bookmark> bookmarkList = new ArrayList<>();
			// Hidden until the adapter is attached in the UI-thread block below.
			listView.setVisibility(View.GONE);

			// Bookmarks ermitteln
			BookmarkDbContract.select(this, isSettings ? BookmarkDbContract.getAllBookmarksQuery("") :
					BookmarkDbContract.getAllBookmarksQuery(entryBookmark.getEpaperId()),
					new BookmarkDBCallback() {
						@Override
						public void select(List<Bookmark> list) {
							// An empty or null result still produces an adapter over an empty
							// list, so bookmarks added later have a list to go into.
							if (list != null && !list.isEmpty()) {
								for (Bookmark bookmark: list) {
									bookmarkList.add(bookmark);
								}
							} else /* Liste leer */{
								if (!isSettings) {
									SystemInterface.showToast(BookmarkActivity.this,
											"Es sind noch keine Lesezeichen für diese Ausgabe vorhanden.",
											Toast.LENGTH_LONG);
								} else {
									SystemInterface.showToast(BookmarkActivity.this,
											"Es sind noch keine Lesezeichen vorhanden.",
											Toast.LENGTH_LONG);
								}
							}

							// The result may arrive off the UI thread, so all view changes are
							// posted to it.
							runOnUiThread(
									() -> {
										adapter = new BookmarkAdapter(BookmarkActivity.this, bookmarkList, isSettings);
										listView.setAdapter(adapter);
										setClickListenerOnDelete();

										listView.setVisibility(View.VISIBLE);

										// Adding is only offered in reader mode, because a new
										// bookmark is built from entryBookmark.
										if (!isSettings) {
											edit.setVisibility(View.VISIBLE);
										}
									});
							}

						// nicht gebraucht
						@Override
						public void update() {}
						@Override
						public void insert(long id) {}
						@Override
						public void delete(int count) {}
						@Override
						public void count(long counter) {}
					});

		} catch (Exception e) {
			getLogger().error(e);
		}

	}
	
	@Override
	public void onBackPressed() {
		// The first back press only clears an active selection; the next one leaves the activity.
		if (!resetHeader()) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Setzt den Header zurueck.
	 * 
	 * @return true, wenn der Header zurueckgesetzt wurde.
	 */
	private boolean resetHeader() {
		// A visible counter wrapper means at least one row is checked.
		if (wrapper.getVisibility() == View.VISIBLE) {
			if (adapter != null) {
				adapter.clearCheckedList();
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Erzeugt ein neues Bookmark-Entry
	 * 
	 * @param view Die View
	 */
	public void createBookmarkEntry(final View view) {
		// Any selection is cleared before adding.
		resetHeader();

		// Maximale Anzahl an Lesezeichen beachten: bei erreichtem Limit Warnung, sonst Dialog anzeigen

		BookmarkDbContract.currentBookmarkCount(this, new BookmarkDBCallback() {
			@Override
			public void select(List<Bookmark> list) {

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
			public void count(final long counter) {


				// The limit is checked against the stored count. For example, with
				// bookmark.maxCount = 50 and 50 rows stored, the error dialog is shown instead of
				// the add dialog.
				if (counter >= FcmsProperties.getInstance().getInt(
						"bookmark.maxCount")) {
					// auf dem Main-Looper anzeigen

					new Handler(Looper.getMainLooper()).post(
							() -> AlertDialogHandler.getSimpleAlertDialog(
										BookmarkActivity.this,
										settingsBookmarkMaxBooksmarkErrorTitle,
										settingsBookmarkMaxBooksmarkErrorMessage,
										"OK",
										null).show());
				} else {
					// The dialog must be shown on the main looper. In settings mode entryBookmark
					// is null, so the dialog only logs and shows nothing.
					new Handler(Looper.getMainLooper()).post(
							() -> new BookmarkDialogCreator().show(adapter, adapter.getBookmarks(),
									entryBookmark));
				}
			}
		});
	}

	/**
	 * Oeffnet ein Bookmark direkt
	 *
	 * @param bookmark Das Bookmark der Activity
	 */
	protected void openBookmark(final Bookmark bookmark) {
		// Settings-mode path: opens the reader at the bookmarked issue and page, then closes this
		// screen.
		getLogger().debug("openBookmark ( " + bookmark + " )");
		if (bookmark == null) {
			getLogger().panic("Konnte nicht in den Ereader wechseln, da bookmark == null");
			return;
		}

		final Map<String, String> map = new HashMap<>();
		map.put("ePaperId", bookmark.getEpaperId());
		map.put("ePaperPage", bookmark.getEpaperPage());
		// initValues carries the same issue and page as the plain map entries.
		values.setInitPage(bookmark.getEpaperPage()).setePaperId(bookmark.getEpaperId());
		map.put("initValues", values.toJsonString());
		BaseActivity.startActivity(this, 2004, 2000, map);

		finish();
	}

	/**
	 * Sorgt fuer Anzeige des Headers
	 */
	protected void adjustHeader() {
		// A count of 0 brings the title back; otherwise the counter replaces it and shows how many
		// rows are checked.
		if (adapter.getCounter() == 0) {
			getUiHelper().hide(wrapper);
			getUiHelper().showView(title);
			
		} else {
			getUiHelper().showView(wrapper);
			getUiHelper().hide(title);
			counter.setText(String.valueOf(adapter.getCounter()));
		}
		listView.requestLayout();
	}
	
	
	/**
	 * Setzt den Listener fuer das Loeschen der ausgewaehlten Lesezeichen
	 */
	private void setClickListenerOnDelete() {
		delete.setOnClickListener(v -> {
			// The first listener only clears the selection; the second one deletes every checked
			// bookmark.
			AlertDialogHandler.getExtendedAlertDialog(
					delete.getContext(),
					deleteDialogTitle,
					deleteDialogMessage,
					deleteDialogNeg,
					deleteDialogPos,
					(dialog, which) -> {
						resetHeader();
						dialog.dismiss();
					},
					(dialog, which) -> {
						// Iterates over a copy because adapter.remove changes the list that
						// adapter.getBookmarks returns, so removing while looping over it directly
						// would fail.
						final List<Bookmark> bookmarks = new ArrayList<>(adapter.getBookmarks());
						for (Bookmark bookmark : bookmarks) {
							if (bookmark.isChecked()) {
								// Rows are unchecked here, so the later resetHeader finds nothing
								// left to unstyle. It still hides the counter and resets it to 0.
								bookmark.setIsChecked(false);
								adjustHeader();

								// Delete is only a flag ("1"); the row stays in the database.
								bookmark.setDeleted("1");

								adapter.remove(bookmark);

								// Loeschen des Eintrags aus der DB und dann Meldung an den Server
								deleteBookmarks(bookmark);

							}
						}

						resetHeader();
						dialog.dismiss();
					}).show();
		});
	}

	/**
	 * Loescht die Bookmarks
	 * 
	 * @param bookmark Das bookmark
	 */
	private void deleteBookmarks(final Bookmark bookmark) {
		// wenn der Bookmark geloescht werden soll, wird dies
		// mit dem Feld 'deleted = 1' gekennzeichnet.
		final ContentValues contentValues = new ContentValues();
		// Marks the row by its ep_bo_id instead of removing it.
		contentValues.put("ep_bo_deleted",
				bookmark.getDeleted());
		BookmarkDbContract.updateBookmark(this,
				contentValues,
				"ep_bo_id="
						+ String.valueOf(bookmark.getId()),
				new BookmarkDBCallback() {
					@Override
					public void select(List<Bookmark> list) {
					}

					@Override
					public void update() {
						// Only after the local flag is written is the row re-read to get its
						// server id.
						final String selection = BookmarkDbContract.getBookmarkSyncFieldQuery(bookmark.getId());
						BookmarkDbContract.select(BookmarkActivity.this, selection, new BookmarkDBCallback() {
							@Override
							public void select(List<Bookmark> list) {

								if (!(list == null || list.isEmpty())) {
									for (Bookmark deletedBookmark : list) {
										// The server delete is only attempted when the syncer is
										// ready; otherwise only the local flag remains.
										if (deletedBookmark != null && new BookmarkSyncer().readyToSync()) {
											new BookmarkWebService(null).deleteBookmark(
													deletedBookmark.getSyncedId());

										}
									}
								}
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
						});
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
				});
	}

	/**
	 * Oeffnet die Activity des Buches, wenn ein Bookmark geclickt wurde.
	 * 
	 * @param bookmark Das Bookmark
	 */
	protected void goBackToParent(final Bookmark bookmark) {
		getLogger().debug("goBackToParent ( " + bookmark + " )");
		if (bookmark == null) {
			getLogger().panic("Fehler beim Öffnen eines Bookmarks");
			return;
		}

		// Auswahl des Elements aktualisieren
		values.setInitPage(bookmark.getEpaperPage());

		// The page must be a numeric string; anything else throws NumberFormatException here.
		final Map<String, String> data = new EreaderActivityIntentData()
				.get(bookmark.getEpaperId(), null, Integer.parseInt(bookmark.getEpaperPage()), values);

		startEreaderActivity(data);
	}
	
	@Override
	public void goBack() {
			
		// In reader mode, back returns to the reader at the entry page. In settings mode, or
		// without an entry bookmark, the activity just closes.
		if (!isSettings && entryBookmark != null) {
			// Neue Activity starten
			try {
				final Map<String, String> data = new EreaderActivityIntentData()
						.get(entryBookmark.getEpaperId(), null, Integer.parseInt(entryBookmark.getEpaperPage()), values);

				startEreaderActivity(data);


			} catch (NumberFormatException e) {
				// Seite nicht lesbar, daher die erste Seite oeffnen

				final Map<String, String> data = new EreaderActivityIntentData()
						.get(entryBookmark.getEpaperId(), null, 1, values);

				startEreaderActivity(data);


				getLogger().error(e);
			}
		}
		// Always runs, whether or not the reader was started.
		finish();
	}


	/**
	 *
	 * Ruft die EreaderActivity auf
	 * @param ereaderIntentData Daten, aus welchen die Activity gebildet wird
	 */
	protected void startEreaderActivity(Map<String,String> ereaderIntentData) {
		if (ereaderIntentData == null) {
			getLogger().panic("Konnte keinen expliziten Rücksprung zur EreaderActivity vollziehen.");
			return;
		}
		BaseActivity.startActivity(this, 2004, 2003, ereaderIntentData);


	}
}
