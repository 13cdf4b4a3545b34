/*
 * SearchTask creates the results and stores the whole list through the package-private set,
 * replacing the previous search's list; get() returns that same list, which the listener also
 * receives.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * The hits of a search on one page PDF: its boxes in the page's points, origin top left. The results of
 * the last search stay readable (get()) so a page shown later gets its boxes.
 */
public class SearchTaskResult {

	/**
	 * Shared by all callers; read and written only under the class lock.
	 */
	private static ArrayList<SearchTaskResult> last = null;

	private final String file;
	private final int pageNumber;
	private final RectF[] searchBoxes;

	/**
	 * Package-private, so only this package builds results.
	 */
	SearchTaskResult(String file, int pageNumber, RectF[] searchBoxes) {
		this.file = file;
		this.pageNumber = pageNumber;
		this.searchBoxes = searchBoxes;
	}

	/** The last search's results, null before the first. */
	public static synchronized ArrayList<SearchTaskResult> get() {
		return last;
	}

	static synchronized void set(ArrayList<SearchTaskResult> results) {
		last = results;
	}

	public String getFile() {
		return file;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public RectF[] getSearchBoxes() {
		return searchBoxes;
	}
}
