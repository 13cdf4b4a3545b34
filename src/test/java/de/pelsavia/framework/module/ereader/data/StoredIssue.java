package de.pelsavia.framework.module.ereader.data;

import android.app.Application;

import backend.Backend;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the app pointed at the backend replacement's site, and an issue loaded through
 * EpaperLoader with its page PDFs fetched as EpaperController.storeCurrentPdf fetches them.
 */
public final class StoredIssue {

	private StoredIssue() {
	}

	public static void site() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		String site = "https://www.newsportal.example/";
		BaseClass.init(app, site, site, site, site, site, 1);
		SharedPrefsController.init(app);
	}

	public static EpaperData download(int epaperId) throws Exception {
		EpaperData data = new EpaperLoader().load(epaperId);
		for (int page = 1; page <= data.getPageListIndex(); page++) {
			new HttpRequest().getFile(data.getPdfUrl().get(page), new EpaperDirFactory().getEpaperPdfDir(epaperId), page + ".pdf", null, null);
		}
		return data;
	}
}
