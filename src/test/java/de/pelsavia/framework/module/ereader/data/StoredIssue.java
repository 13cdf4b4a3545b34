/*
 * Shared setup for the reader tests. site() starts the backend and initialises BaseClass and the
 * preferences, and it must run before download. download loads an issue through EpaperLoader and
 * fetches each page PDF into the issue's PDF directory as "<page>.pdf". await polls a condition
 * while running the main looper.
 */
package de.pelsavia.framework.module.ereader.data;

import android.app.Application;
import android.os.Looper;

import backend.Backend;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Test helper: the app pointed at the backend replacement's site, an issue loaded through
 * EpaperLoader with its page PDFs fetched as EpaperController.storeCurrentPdf fetches them, and
 * waiting (with the main looper running) for what background threads do.
 */
public final class StoredIssue {

	private StoredIssue() {
	}

	public static void site() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		String site = "https://www.newsportal.example/";
		// The same site address is passed for each of the five address parameters.
		BaseClass.init(app, site, site, site, site, site, 1);
		SharedPrefsController.init(app);
	}

	public static EpaperData download(int epaperId) throws Exception {
		EpaperData data = new EpaperLoader().load(epaperId);
		for (int page = 1; page <= data.getPageListIndex(); page++) {
			// The files exist as soon as this returns, as EpaperLoaderTest asserts right after the
			// call.
			new HttpRequest().getFile(data.getPdfUrl().get(page), new EpaperDirFactory().getEpaperPdfDir(epaperId), page + ".pdf", null, null);
		}
		return data;
	}

	/** Waits up to 20 s for the condition, running the main looper (its clock 50 ms a step), and asserts it. */
	public static void await(Callable<Boolean> done) throws Exception {
		// At most 400 steps of 50 ms, which is 20 s. Each step advances the looper clock for
		// posted work and also sleeps in real time for background threads.
		for (int i = 0; i < 400 && !done.call(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Assert.assertTrue(done.call());
	}
}
