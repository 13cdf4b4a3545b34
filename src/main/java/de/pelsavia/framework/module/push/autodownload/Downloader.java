/*
 * Downloads a pushed issue when run and then notifies the user. The steps are the WLAN-only check,
 * for an update the removal of the stored copy unless CurrentEpaper marks it as open,
 * EpaperLoader's issue data, each missing page PDF, and only once all pages are there the
 * notification with openIntent.
 */
package de.pelsavia.framework.module.push.autodownload;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.ereader.data.EpaperData;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.data.EpaperLoader;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.DateConverter;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import de.pelsavia.webapp.oon.R;

import java.io.File;

/**
 * The auto-download of an issue an e-paper push announced (type epaperDownload, or epaperUpdate for a new
 * version of it): stores the issue with all its page PDFs, then posts a notification that opens the app
 * with the issue (extras type and ePaperId). With "WLAN only" it waits for no other network; an update
 * drops the stored copy first, unless the reader shows that issue.
 */
public class Downloader extends BasicClass implements Runnable {

	private final Context context;
	private final int epaperId;
	private final String type;

	public Downloader(Context context, int epaperId, String type) {
		this.context = context;
		this.epaperId = epaperId;
		this.type = type;
	}

	@Override
	public void run() {
		// With WLAN only on, any network type other than "wifi", also an unknown one, skips the
		// download; with it off, every network is used.
		if (new AutoDownloadHelper().isWlan() && !"wifi".equals(GlobalState.getInstance().getNetworkType())) {
			getLogger().info("Kein WLAN, daher kein automatischer Download von " + epaperId);
			return;
		}
		boolean update = "epaperUpdate".equals(type);
		EpaperDirFactory dirs = new EpaperDirFactory();
		if (update) {
			// CURRENTEPAPER holds the open issue's id as text, so the int is compared as a string;
			// returning here keeps the open issue's files untouched.
			if (String.valueOf(epaperId).equals(SharedPrefsController.getInstance().readValue(GlobalePrefs.CURRENTEPAPER))) {
				getLogger().info("Das ePaper " + epaperId + " ist gerade geöffnet, daher keine Aktualisierung");
				return;
			}
			FileSystemHelper.getInstance().deleteFolder(new File(dirs.getEpaperBasePath(epaperId)));
			SharedPrefsController.getInstance().removeEpaperPath(epaperId);
		}
		EpaperData data = new EpaperLoader().load(epaperId);
		if (data == null) {
			return;
		}
		try {
			// Pages run from 1 to getPageListIndex inclusive; a page whose PDF file already exists
			// is not fetched again, so a run after a partial one only fetches the rest.
			for (int page = 1; page <= data.getPageListIndex(); page++) {
				if (!dirs.getEpaperPdf(epaperId, page).exists()) {
					new HttpRequest().getFile(data.getPdfUrl().get(page), dirs.getEpaperPdfDir(epaperId), page + ".pdf", null, null);
				}
			}
		} catch (Exception e) {
			// Any failed page ends the run: the pages already fetched stay on disk, and no
			// notification is posted.
			getLogger().error("Automatischer Download von " + epaperId + " fehlgeschlagen: " + e);
			return;
		}
		String text = context.getString(update ? R.string.auto_epaperUpdate_notification_text : R.string.auto_download_notification_text,
				data.getEdition(), new DateConverter().convert(data.getDate()));
		// The issue id is the PendingIntent's request code, so each issue has its own;
		// FLAG_CANCEL_CURRENT replaces an earlier one for the same issue with this intent and its
		// extras.
		SystemInterface.generateNotification(context, PendingIntent.getActivity(context, epaperId, openIntent(),
				PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE), context.getString(R.string.label_name), text, text);
	}

	/** The app's start (code 2009) with the issue, as the main screen reads a push's extras. */
	private Intent openIntent() {
		Class<? extends Activity> start = ResultCode.getInstance().getActivity(2009);
		Intent intent = start == null ? new Intent().setPackage(context.getPackageName()) : new Intent(context, start);
		return intent.putExtra("type", type).putExtra("ePaperId", String.valueOf(epaperId));
	}
}
