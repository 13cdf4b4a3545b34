/*
 * Runs SearchTask over the three stored page PDFs of issue 4711. It checks that a word on page 2
 * is found there with boxes in page coordinates, that SearchTask keeps the latest results, and
 * that a missing word gives an empty list.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;

import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.data.StoredIssue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTaskTest {

	private static ArrayList<SearchTaskResult> search(Activity activity, ArrayList<String> files, String text) throws Exception {
		AtomicReference<ArrayList<SearchTaskResult>> found = new AtomicReference<>();
		// The callback only records the results. Polling waits up to 1200 × 50 ms, which is 60 s,
		// and idles the main looper each round so the callback can run. On timeout the method
		// returns null.
		new SearchTask(files, (results, isMultiple) -> found.set(results)).go(activity, text);
		for (int i = 0; i < 1200 && found.get() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return found.get();
	}

	@Test
	public void findsAWordOnItsPageWithBoxesInsideThePageAndNothingForAMissingWord() throws Exception {
		StoredIssue.site();
		StoredIssue.download(4711);
		ArrayList<String> files = new ArrayList<>();
		for (int page = 1; page <= 3; page++) {
			files.add(new EpaperDirFactory().getEpaperPdf(4711, page).getAbsolutePath());
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		ArrayList<SearchTaskResult> results = search(activity, files, "Hafenfest");
		// One hit, on page 2, whose file is the second path (index 1).
		assertEquals(1, results.size());
		assertEquals(2, results.get(0).getPageNumber());
		assertEquals(files.get(1), results.get(0).getFile());
		// Boxes are in PDF units: inside the 595-wide page and within the band from 30 to 90 near
		// its top, where the headline text sits.
		for (RectF box : results.get(0).getSearchBoxes()) {
			assertTrue(box.toString(), box.left >= 0 && box.right <= 595 && box.top >= 30 && box.bottom <= 90 && box.width() > 0);
		}
		assertEquals(results, SearchTaskResult.get());

		// A word not in the issue gives an empty list, not null.
		assertTrue(search(activity, files, "Zeppelin").isEmpty());
	}
}
