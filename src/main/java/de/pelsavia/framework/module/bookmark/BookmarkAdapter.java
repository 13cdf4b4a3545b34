package de.pelsavia.framework.module.bookmark;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.oon.R;

import java.util.List;

/**
 * Adapter fuer die Liste der Lesezeichen
 *
 */
@SuppressWarnings("WeakerAccess")
public class BookmarkAdapter extends ArrayAdapter<Bookmark> {

	/** Die activity */
	private BookmarkActivity bookmarkActivity = null;

	/** Die Liste aller bookmarks */
	private List<Bookmark> bookmarks = null;

	/** Der Zaehler */
	private int counter = 0;

	/** Definiert, ob die BookmarkActivity von den Einstellungen aufgerufen wurde */
	private boolean isSettings = false;

	/**
	 * Initialisiert den Adapter
	 * 
	 * @param bookmarkActivity Die bookmarkActivity
	 * @param bookmarks Die liste an bookmarks
	 * @param isSettings Ob die Activity von den Einstellungen aufgerufen wurde
	 */
	public BookmarkAdapter(final BookmarkActivity bookmarkActivity, 
			final List<Bookmark> bookmarks, final boolean isSettings) {
		// Resource 0 because getView inflates its own rows. The same list is shared with
		// ArrayAdapter, so its add and remove change bookmarks as well.
		super(bookmarkActivity, 0, bookmarks);
		
		this.bookmarks = bookmarks;
		this.bookmarkActivity = bookmarkActivity;
		this.isSettings = isSettings;
	}
	
	/**
	 * @return the counter
	 */
	public int getCounter() {
		return counter;
	}

	/**
	 * Gibt die Bookmarks zurueck.
	 *
	 * @return Die Lesezeichen
	 */
	public List<Bookmark> getBookmarks() {
		return bookmarks;
	}
	
	@Override
	public View getView(final int position, final View convertView,
                        final ViewGroup parent) {

		// convertView is ignored: each Bookmark keeps its own row view, which is inflated only on
		// first display.
		final Bookmark bookmark = bookmarks.get(position);

		// Das view wird so initialisiert, dass es nur einmalig gebaut werden muss
		if (!bookmark.isAttached()) {
			final View view = LayoutInflater.from(getContext()).inflate(
					R.layout.bookmark_element_entry, parent, false);

			final TextView description = view.findViewById(R.id.boobkmark_element_desc);
			description.setText(bookmark.getDescription());

			bookmark.setRoot((ViewGroup) view);
			bookmark.setIsAttached(true);
		}

		// ClickListeners setzen
		this.setOnClickListener(bookmark);
		this.setDescriptionClickListener(bookmark);

		return bookmark.getRoot();


	}
	
	/**
	 * Setzt den Listener auf die View, um die activity zu uebergeben bzw. zu oeffnen
	 * 
	 * @param bookmark Das bookmark
	 */
	private void setDescriptionClickListener(final Bookmark bookmark) {
		if (bookmark == null) {
			getLogger().panic("Konnte keinen Listener setzen da, bookmark == null");
			return;
		}

		final RelativeLayout descriptionWrapper = bookmark.getRoot().findViewById(
				R.id.boobkmark_element_description_wrapper);

		descriptionWrapper.setOnClickListener((v) -> {
			if (!isSettings) {
				bookmarkActivity.goBackToParent(bookmark);
			} else {
				bookmarkActivity.openBookmark(bookmark);
			}

		});
	}
	
	/**
	 * Setzt den Listener auf das Element
	 * 
	 * @param bookmark Das bookmark
	 */
	private void setOnClickListener(final Bookmark bookmark) {
		if (bookmark == null) {
			getLogger().panic("Konnte keinen Listener setzen da, das Element null ist");
			return;
		}

		final RelativeLayout layout = bookmark.getRoot().findViewById(R.id.bookmark_element_content);

		final View elem = layout.findViewById(R.id.bookmark_element_content_elem);
		final View remove = layout.findViewById(R.id.bookmark_element_content_remove);

		// A visible elem means the row is unchecked. The counter follows the number of checked
		// rows: checking two gives 2, and unchecking one gives 1.
		layout.setOnClickListener((v) -> {
			if (elem.getVisibility() == View.VISIBLE) {
				setChecked(layout, elem, remove);
				bookmark.setIsChecked(true);
				counter++;
				bookmarkActivity.adjustHeader();
			} else {
				this.setUnChecked(layout, elem, remove);
				bookmark.setIsChecked(false);
				counter--;
				bookmarkActivity.adjustHeader();
			}

		});
	}
	
	/**
	 * Setzt ein View auf select
	 * 
	 * @param layout Das layout
	 * @param elem Das elem
	 * @param remove Das remove
	 */
	@SuppressWarnings("deprecation")
	private void setChecked(final RelativeLayout layout, final View elem, final View remove) {
		elem.setVisibility(View.GONE);
		remove.setVisibility(View.VISIBLE);
		// setBackground exists only from API 16 on; older versions use the deprecated call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			layout.setBackground(layout.getResources().getDrawable(
					R.drawable.bookmark_element_checked));
		else
			layout.setBackgroundDrawable(layout.getResources().getDrawable(
					R.drawable.bookmark_element_checked));

		layout.requestLayout();
	}

	/**
	 * Setzt ein element auf unselected
	 * 
	 * @param layout Das layout
	 * @param elem Das elem
	 * @param remove Das Remove
	 */
	@SuppressWarnings("deprecation")
	private void setUnChecked(final View layout, final View elem, final View remove) {
		remove.setVisibility(View.GONE);
		elem.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			layout.setBackground(layout.getResources().getDrawable(
					R.drawable.bookmark_element_unchecked));
		else
			layout.setBackgroundDrawable(layout.getResources().getDrawable(
					R.drawable.bookmark_element_unchecked));

		layout.requestLayout();
	}

	/**
	 * Hebt die Auswahl aller Elemente auf
	 */
	public void clearCheckedList() {
		for (Bookmark bookmark : getBookmarks()) {
			if (bookmark.isChecked()) {
				// A checked row has always been displayed, so its root view exists.
				final ViewGroup vg = bookmark.getRoot();
				this.setUnChecked(vg.findViewById(R.id.bookmark_element_content),
						vg.findViewById(R.id.bookmark_element_content_elem),
						vg.findViewById(R.id.bookmark_element_content_remove));
				bookmark.setIsChecked(false);
			}
		}
		final UiHelperClass uhc = new UiHelperClass();
		// These are the same views as the activity's wrapper and title fields, looked up again
		// through the activity.
		uhc.hide(bookmarkActivity.findViewById(R.id.bookmark_activity_wrapper_counter));
		uhc.showView(bookmarkActivity.findViewById(R.id.bookmark_activity_title));

		// Resets to 0 even when no row was checked.
		counter = 0;
	}
	
	/**
	 * @return Der logger der Klasse
	 */
	private Logger getLogger() {
		return Logger.getLogger(this);
	}
}
