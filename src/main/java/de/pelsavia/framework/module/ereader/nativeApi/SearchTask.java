package de.pelsavia.framework.module.ereader.nativeApi;

import android.app.Activity;
import android.graphics.RectF;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ThreadFactory;

import java.io.File;
import java.util.ArrayList;

/**
 * Searches page PDFs (the n.pdf) for a text with MuPDF's search, on a thread of its own, and
 * hands the pages with hits to the listener on the main thread.
 */
public class SearchTask extends BasicClass {

	private final ArrayList<String> files;
	private final SearchTaskListener listener;

	public SearchTask(ArrayList<String> files, SearchTaskListener listener) {
		this.files = files;
		this.listener = listener;
	}

	public void go(final Activity activity, final String text) {
		new ThreadFactory().trigger(new Runnable() {
			@Override
			public void run() {
				final ArrayList<SearchTaskResult> results = new ArrayList<SearchTaskResult>();
				for (String file : files) {
					MuPDFCore core = null;
					try {
						core = new MuPDFCore(activity, file);
						RectF[] boxes = core.searchPage(0, text);
						if (boxes != null && boxes.length > 0) {
							results.add(new SearchTaskResult(file, pageNumber(file), boxes));
						}
					} catch (Exception e) {
						getLogger().error("Suche in " + file + " fehlgeschlagen: " + e);
					} finally {
						if (core != null) {
							core.onDestroy();
						}
					}
				}
				SearchTaskResult.set(results);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						listener.onResult(results, files.size() > 1);
					}
				});
			}
		});
	}

	/** The page a page PDF holds: the number its name starts with. */
	private static int pageNumber(String file) {
		String digits = new File(file).getName().replaceFirst("^(\\d*).*$", "$1");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
