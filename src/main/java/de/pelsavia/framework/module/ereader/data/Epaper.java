/*
 * Pairs an issue id with its parsed data and runs the download of the whole-issue PDF. The
 * download happens on its own thread into the public Downloads folder, with the drawer entry's
 * progress bar shown for the whole run and a toast telling the result either way. The thread is
 * kept in downloadTask so callers can see whether a download is running.
 */
package de.pelsavia.framework.module.ereader.data;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import de.pelsavia.framework.module.mainbrowser.navigation.Holder;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.io.File;

/**
 * One issue: its id and its data (EpaperLoader), and the download of the whole issue as one PDF.
 */
public class Epaper extends BasicClass {

	private final int id;
	private final EpaperData epaperData;
	/**
	 * Replaced by each call to downloadFullPDF; the previous thread is not stopped.
	 */
	private Thread downloadTask = null;

	public Epaper(int id, EpaperData epaperData) {
		this.id = id;
		this.epaperData = epaperData;
	}

	public int getId() {
		return id;
	}

	public EpaperData getEpaperData() {
		return epaperData;
	}

	/** The running or last download of the whole PDF, null before the first. */
	public Thread getDownloadTask() {
		return downloadTask;
	}

	/**
	 * Saves the whole issue as one PDF in the public Downloads folder, on a thread of its own
	 * (getDownloadTask), while the drawer entry shows its progress bar; a toast tells the result.
	 *
	 * @return false when the issue names no whole PDF
	 */
	public boolean downloadFullPDF(EpaperController controller, final Holder.ViewHolder viewHolder, Context context) {
		final String url = epaperData.getFullPdfUrl();
		// getFullPdfUrl gives "" when the config names no PDF, so the empty check covers that
		// case.
		if (url == null || url.isEmpty()) {
			getLogger().error("Kein PDF der ganzen Ausgabe für das ePaper " + id);
			return false;
		}
		// The thread keeps only the application context, so it never holds on to the activity.
		final Context appContext = context.getApplicationContext();
		final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// Each run of characters other than letters, digits, "_", "." and "-" becomes one "_". For
		// example, "Nord / Ost" becomes "Nord_Ost".
		final String fileName = (epaperData.getEdition() + "_" + epaperData.getDate()).replaceAll("[^\\w.-]+", "_") + ".pdf";
		showProgress(viewHolder, true);
		downloadTask = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					new HttpRequest().getFile(url, dir.getAbsolutePath(), fileName, null, null);
					// The file name is recorded per issue id only after getFile returned without
					// an exception.
					SharedPrefsController.getInstance().setFullPdfFileName(String.valueOf(id), fileName);
					SystemInterface.showToast(appContext, fileName + " wurde unter Downloads gespeichert.", Toast.LENGTH_LONG);
				} catch (Exception e) {
					getLogger().error(e);
					SystemInterface.showToast(appContext, "Das PDF konnte nicht gespeichert werden.", Toast.LENGTH_LONG);
				} finally {
					// In finally, so the progress bar hides on failure as well as on success.
					showProgress(viewHolder, false);
				}
			}
		});
		downloadTask.start();
		return true;
	}

	private void showProgress(final Holder.ViewHolder viewHolder, final boolean show) {
		if (viewHolder != null && viewHolder.progressBar != null) {
			// post runs the change on the UI thread, because the caller may be the download
			// thread.
			viewHolder.progressBar.post(new Runnable() {
				@Override
				public void run() {
					viewHolder.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
}
