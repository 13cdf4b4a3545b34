/*
 * Lets the user name a new bookmark for the same ePaper and page as the entry bookmark, with the
 * name field prefilled from that bookmark's description. When the user confirms with non-empty
 * text, the new bookmark goes to the top of the adapter's list and the list is refreshed. Only
 * then is it inserted into the database through ThreadFactory. The insert callback gives the
 * bookmark its row id and passes it to BookmarkSyncer. Empty text shows a toast instead.
 */
package de.pelsavia.framework.module.bookmark;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.ui.AlertDialogHandler;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.util.List;

/**
 * Klasse zum Erstellen eines Dialogs
 *
 */
public class BookmarkDialogCreator extends BasicClass {

	/**
	 * Zeigt den Dialog
	 * 
	 * @param adapter Der adapter
	 * @param bookmarks Die liste an bookmarks
	 * @param entryBookmark Das Ausgangs-Lesezeichen
	 */
	protected void show(final BookmarkAdapter adapter, final List<Bookmark> bookmarks,
			final Bookmark entryBookmark) {
		// BookmarkActivity passes an adapter that stays null until its bookmark query has
		// answered, and an entryBookmark that is null in settings mode; either case ends here with
		// a panic log and no dialog.
		if (adapter == null || bookmarks == null || entryBookmark == null) {
			getLogger().panic(
					"Kann Dialog nicht anzeigen, da adapter -> " + adapter + ", entryBookmark --> "
							+ entryBookmark + ", bookmarks --> " + bookmarks);
			return;
		}
		final Context context = adapter.getContext();

		final LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// No parent is given because the builder's dialog supplies the container through setView.
		final View promptView = layoutInflater.inflate(
				R.layout.bookmark_element_entry_dialog, null);

		final AlertDialog.Builder alertDialogBuilder = new UiHelperClass().getAlertDialogBuilder(
				context, R.style.Theme_MaterialDialog);

		alertDialogBuilder.setView(promptView);

		// setup a dialog window
		final AppCompatEditText userInput = promptView.findViewById(R.id.userInput);
		// EDITABLE lets the user change the prefilled description in place.
		userInput.setText(entryBookmark.getDescription(), TextView.BufferType.EDITABLE);
		alertDialogBuilder.setNegativeButton("Abbrechen", (dialog, id) -> dialog.dismiss());

		// The listener holds the input view, so the text is read when the button is pressed, not
		// when the dialog is built.
		alertDialogBuilder.setPositiveButton("Hinzufügen", generateListener(adapter, bookmarks, entryBookmark,
				userInput));

		// create an alert dialog
		final AlertDialog alertDialog = alertDialogBuilder.create();
		// Button colours are applied after create() and before show().
		AlertDialogHandler.setTextColorOnDialogButtons(alertDialog);
		alertDialog.show();

	}

	/**
	 * Erzeugt den Listener fuer den Dialog, um eintraege hinzuzufuegen
	 * 
	 * @param adapter Der adapter
	 * @param bookmarks Die bookmarks
	 * @param entryBookmark Das Ausgangs-Lesezeichen
	 * @param userInput Die user input view
	 */
	private DialogInterface.OnClickListener generateListener(final BookmarkAdapter adapter, final List<Bookmark> bookmarks,
			final Bookmark entryBookmark, final EditText userInput) {
		return (dialog, id) -> {
			final String text = String.valueOf(userInput.getText());

			// Only an exactly empty string is rejected; text made of spaces is accepted as a name.
			if (!text.isEmpty()) {
				final Bookmark newBookmark = new Bookmark(entryBookmark.getEpaperId(), entryBookmark.getEpaperPage(),
						new BookmarkTime().getCurrentTime(), text);
				// Index 0 puts the newest bookmark first; from BookmarkActivity this is the
				// adapter's own list, so notifyDataSetChanged shows it at once.
				bookmarks.add(0, newBookmark);
				adapter.notifyDataSetChanged();
				dialog.dismiss();

				// The application context is passed because the insert runs after the dialog is
				// dismissed and may finish after the activity has closed.
				BookmarkDialogCreator.this.saveBookmarkToDb(adapter.getContext().getApplicationContext(), newBookmark, new BookmarkDBCallback() {
					@Override
					public void select(List<Bookmark> list) {

					}

					@Override
					public void update() {
					}

					@Override
					public void insert(long id) {
						// The bookmark is already shown without an id; it gets its database row id
						// here, before it is handed on for syncing.
						newBookmark.setId(String.valueOf(id));
						new BookmarkSyncer().insertNewBookmark(newBookmark);
					}

					@Override
					public void delete(int count) {
					}

					@Override
					public void count(long counter) {
					}

				});

			} else {
				SystemInterface.showToast(adapter.getContext(),
						"Die Lesezeichen-Bezeichnung darf nicht leer sein", Toast.LENGTH_SHORT);
			}
		};
	}
	private void saveBookmarkToDb(final Context context, Bookmark bookmark,
								  BookmarkDBCallback callback) {
		// The database insert is handed to ThreadFactory.trigger rather than run inline in the
		// click handler.
		new ThreadFactory().trigger(() -> {
			BookmarkDbContract.insertBookmark(context, bookmark, callback);

		});
	}

}
