/*
 * Renders page 1 of issue 4711 through RenderTask on the two queues. The whole page goes to
 * CacheQueue at zoom 1, and zoomed patches go to ZoomQueue at zoom 2. Each task reports through
 * the callback into a blocking queue, and render waits up to 60 s for the answer and then decodes
 * the bitmap file it names. The test checks the cache file, the fitted size, and where the page's
 * dark text falls.
 */
package de.pelsavia.framework.module.ereader.render;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.data.StoredIssue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RenderTaskTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private String pdf;
	private final BlockingQueue<String> rendered = new LinkedBlockingQueue<>();
	/**
	 * Each answer is "<page> <bitmap path>", and render splits it at the space.
	 */
	private final ICallable callback = (page, bitmapPath, task) -> rendered.add(page + " " + bitmapPath);

	private Bitmap render(CacheQueue queue, float zoom, Rect patch) throws Exception {
		queue.add(new RenderTask(app, pdf, 1, 4711, callback, queue, null, zoom, patch));
		// poll returns null after 60 s, and the call on it then fails the test.
		String[] answer = rendered.poll(60, TimeUnit.SECONDS).split(" ");
		assertEquals("1", answer[0]);
		return BitmapFactory.decodeFile(answer[1]);
	}

	/** Pixels darker than mid grey (the page's text) in the bitmap's rectangle. */
	private static int dark(Bitmap bitmap, Rect area) {
		int count = 0;
		for (int y = area.top; y < area.bottom; y++) {
			for (int x = area.left; x < area.right; x++) {
				int pixel = bitmap.getPixel(x, y);
				// A pixel counts as dark when R+G+B is below 384: (100,100,100) sums to 300 and
				// counts, while (128,128,128) sums to 384 and does not.
				count += ((pixel >> 16 & 0xff) + (pixel >> 8 & 0xff) + (pixel & 0xff)) < 3 * 128 ? 1 : 0;
			}
		}
		return count;
	}

	@Test
	public void rendersThePageFittedToTheDisplayAndZoomedPatchesOfIt() throws Exception {
		StoredIssue.site();
		StoredIssue.download(4711);
		pdf = new EpaperDirFactory().getEpaperPdf(4711, 1).getAbsolutePath();
		int width = app.getResources().getDisplayMetrics().widthPixels;

		Bitmap page = render(CacheQueue.getInstance(), 1f, null);
		assertTrue(new EpaperDirFactory().getEpaperCacheFile(4711, 1).isFile());
		assertEquals(width, page.getWidth());
		// The height keeps the PDF's 595:842 ratio at the display width. For a width of 1080 that
		// is 842 × 1080 / 595 = 1528.3, rounded to 1528.
		assertEquals(Math.round(842f * width / 595), page.getHeight());
		assertTrue("the headline shows", dark(page, new Rect(0, 0, width, page.getHeight() / 8)) > 100);
		assertEquals("below the text the page is blank", 0, dark(page, new Rect(0, page.getHeight() / 4, width, page.getHeight())));

		// Patch coordinates are in the page scaled by 2. For width 1080 and height 1528 the
		// rectangle is (540, 0, 1620, 382), which is the top eighth of the page in its middle,
		// where the headline is.
		Rect top = new Rect(width / 2, 0, width + width / 2, page.getHeight() / 4);
		Bitmap headline = render(ZoomQueue.getInstance(), 2f, top);
		assertEquals(top.width(), headline.getWidth());
		assertEquals(top.height(), headline.getHeight());
		assertTrue(dark(headline, new Rect(0, 0, top.width(), top.height())) > 100);
		// In zoomed coordinates this is the right half of the lower half of the page, which is
		// blank.
		Rect bottom = new Rect(width, page.getHeight(), 2 * width, 2 * page.getHeight());
		assertEquals(0, dark(render(ZoomQueue.getInstance(), 2f, bottom), new Rect(0, 0, width, page.getHeight())));
	}
}
