/*
 * Tests EpaperLoader against the backend: it parses an issue's configuration into EpaperData,
 * records the issue's path, timestamp and thumbnails, and reports the issue as local only once all
 * page PDFs exist. Other tests cover an unknown id, the removal of the oldest stored issue when an
 * eleventh arrives, and two overlapping writes of one file through FileSystemHelper. setUp points
 * the app at the site and initialises preferences before every test, because the loader reads
 * both.
 */
package de.pelsavia.framework.module.ereader.data;

import backend.Backend;

import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.SharedPrefsController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EpaperLoaderTest {

	private final EpaperDirFactory dirs = new EpaperDirFactory();

	@Before
	public void setUp() throws Exception {
		StoredIssue.site();
	}

	@Test
	public void loadingAnIssueFillsItsDataStoresItAndItsPagesMakeItLocal() throws Exception {
		EpaperData data = new EpaperLoader().load(4711);
		// Counted after the first load, so the final comparison shows that the second load, inside
		// StoredIssue.download, made no configuration request.
		long configCalls = configCalls();

		// The page list index is the page count, 3; StoredIssue.download loops from 1 to this
		// value.
		assertEquals(3, data.getPageListIndex());
		assertEquals("Stadtausgabe", data.getEdition());
		assertEquals("2024-05-02", data.getDate());
		assertEquals("595", data.getPdfWidth().get(2));
		assertEquals("842", data.getPdfHeight().get(3));
		assertEquals("false", data.getIsPanorama().get(1));
		assertEquals("Lokales", data.getRessortTitle().get(3));
		assertEquals(new TreeMap<>(Map.of(1, "Titelseite", 2, "Lokales")), data.getRessortIndexMap());
		assertEquals(Integer.valueOf(2), data.getMediaToPdfMap().get(5002));
		assertEquals("https://www.newsportal.example/_files/epaper/4711/3.pdf", data.getPdfUrl().get(3));
		assertEquals("true", new EpaperLoader().load(4712).getIsPanorama().get(1));

		assertEquals(dirs.getEpaperBasePath(4711), SharedPrefsController.getInstance().readEpaperPath(4711));
		assertTrue(dirs.getEpaperTimestamp(4711).isFile());
		assertEquals(3, FileSystemHelper.getInstance().getSortedThumbFileList(dirs.getEpaperThumbnailDir(4711)).length);
		// Thumbnails are already stored at this point, but local availability needs the page PDFs.
		assertFalse("no page PDFs yet", new EpaperLoader().isLocalAvailable(4711));

		StoredIssue.download(4711);
		assertTrue(dirs.getEpaperPdf(4711, 3).isFile());
		assertTrue(new EpaperLoader().isLocalAvailable(4711));
		assertEquals("a stored issue loads from disk", configCalls, configCalls());
	}

	private static long configCalls() throws Exception {
		// Counts the logged requests whose text contains the configuration path of issue 4711.
		return Backend.requests().stream().filter(r -> r.contains("/epaper/4711/AndroidConfig")).count();
	}

	@Test
	public void anUnknownIssueGivesNoDataAndStoresNothing() {
		assertNull(new EpaperLoader().load(999));
		assertNull(SharedPrefsController.getInstance().readEpaperPath(999));
		assertFalse(new File(dirs.getEpaperBasePath(999)).exists());
		assertFalse(new EpaperLoader().isLocalAvailable(999));
	}

	@Test
	public void storingAnEleventhIssueDeletesTheOldest() {
		// Ten stored issues get distinct timestamps 1000 + (id * 7) % 10. Id 1 gives 1007, id 3
		// gives 1001 and id 10 gives 1000, the oldest; since 7 and 10 have no common factor, all
		// ten values differ.
		for (int id = 1; id <= 10; id++) {
			FileSystemHelper.getInstance().writeStringToFile(new ByteArrayInputStream(String.valueOf(1000 + (id * 7) % 10).getBytes()),
					dirs.getEpaperTimestamp(id));
			SharedPrefsController.getInstance().writeEpaperPath(id, dirs.getEpaperBasePath(id));
		}
		// Loading 4712 adds an eleventh issue, so exactly one stored issue must go, and its
		// directory must go with it.
		new EpaperLoader().load(4712);

		Map<Integer, String> kept = SharedPrefsController.getInstance().getSavedEpaperPaths();
		assertEquals(10, kept.size());
		assertFalse("timestamp 1000 was the oldest", kept.containsKey(10));
		assertFalse(new File(dirs.getEpaperBasePath(10)).exists());
		assertTrue(kept.containsKey(4712));
		assertTrue(new File(dirs.getEpaperBasePath(1)).exists());
	}

	/** The reader's current page and the download of the other pages may fetch one page PDF at once: both end, and the file is whole. */
	@Test
	public void twoDownloadsOfOnePageAtOnceBothEndWithAWholeFile() throws Exception {
		// The first write reads its first byte and then blocks until the second write has
		// finished. The reading latch makes sure the second write starts only after the first one
		// has opened the file.
		File pdf = new File(dirs.getEpaperPdfDir(4711), "1.pdf");
		CountDownLatch reading = new CountDownLatch(1);
		CountDownLatch otherDone = new CountDownLatch(1);
		InputStream slow = new InputStream() {
			private final InputStream content = new ByteArrayInputStream("first".getBytes());

			@Override
			public int read() throws IOException {
				reading.countDown();
				try {
					otherDone.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return content.read();
			}
		};
		FutureTask<Boolean> first = new FutureTask<>(() -> FileSystemHelper.getInstance().writeStringToFile(slow, pdf));
		new Thread(first).start();
		reading.await();
		// The second write must complete and return true while the first is still in progress, so
		// neither blocks the other.
		assertTrue(FileSystemHelper.getInstance().writeStringToFile(new ByteArrayInputStream("second".getBytes()), pdf));
		otherDone.countDown();
		assertTrue(first.get());
		// After the release the first write completes too, and the file holds its whole content,
		// because the write that ends last wins.
		assertEquals("first", FileSystemHelper.getInstance().readStringFromFile(pdf));
	}
}
