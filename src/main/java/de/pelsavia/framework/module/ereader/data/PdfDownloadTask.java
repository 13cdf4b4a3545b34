/*
 * Runs on a worker thread, fetching each missing page through HttpRequest and reporting it to the
 * controller, which is how the reader learns that a page PDF is now available. Pages whose PDF
 * EpaperDirFactory already finds are skipped without a report. A failed page is logged and the
 * loop moves on to the next. stop() and an interrupt are checked only between pages.
 */
package de.pelsavia.framework.module.ereader.data;

import de.pelsavia.framework.module.ereader.ui.EreaderFlipController;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

/**
 * Downloads the page PDFs the device lacks into pdfDir (n.pdf), from the page after current to last, then
 * from page 1 up to current, and tells the controller of each page done (pdfIsDownloaded). stop() ends it
 * after the page in progress.
 */
public class PdfDownloadTask extends BasicClass implements Runnable {

	private final EreaderFlipController controller;
	private final String pdfDir;
	private final int current;
	private final int last;
	private volatile boolean stopped = false;

	public PdfDownloadTask(EreaderFlipController controller, String pdfDir, int current, int last) {
		this.controller = controller;
		this.pdfDir = pdfDir;
		this.current = current;
		this.last = last;
	}

	@Override
	public void run() {
		Epaper epaper = controller.getEcontroller().getEpaper();
		for (int i = 0; i < last && !stopped && !Thread.currentThread().isInterrupted(); i++) {
			// Example: current 3 and last 10 give pages 4 to 10, then 1, 2 and 3, so the current
			// page comes last; last 0 runs no pass at all.
			int page = (current + i) % last + 1;
			if (new EpaperDirFactory().getEpaperPdf(epaper.getId(), page).exists()) {
				continue;
			}
			try {
				new HttpRequest().getFile(epaper.getEpaperData().getPdfUrl().get(page), pdfDir, page + ".pdf", null, null);
				if (!stopped) {
					controller.pdfIsDownloaded(String.valueOf(page));
				}
			} catch (Exception e) {
				getLogger().error("PDF der Seite " + page + " nicht geladen: " + e);
			}
		}
	}

	public void stop() {
		stopped = true;
	}
}
