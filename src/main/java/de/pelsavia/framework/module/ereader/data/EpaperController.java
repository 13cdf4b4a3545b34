/*
 * Manages the per-page files of one e-paper. It starts background threads that fetch page PDFs,
 * checks which page PDFs and rendered JPEG images are already on disk, and queues render jobs for
 * the missing images. Pages run from 1 up to and including the e-paper data's page list index, and
 * every path comes from EpaperDirFactory, keyed by the e-paper id. Threads started by getOtherPdfs
 * are kept with their tasks in downloads so that stopPdfDownloader can reach them.
 */
package de.pelsavia.framework.module.ereader.data;

import android.content.Context;

import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;
import de.pelsavia.framework.module.ereader.render.CacheQueue;
import de.pelsavia.framework.module.ereader.render.RenderTask;
import de.pelsavia.framework.module.ereader.ui.EreaderFlipController;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EpaperController extends BasicClass {
	
	private Epaper ePaper = null;
	
	private Context context = null;
	
	private int mCurrent = 0;
	
	/**
	 * Liste der angestoßenen Downloads
	 */
	private Map<Thread, PdfDownloadTask> downloads = new HashMap<Thread, PdfDownloadTask>();

	private EpaperController() {
		super();
	}

	public EpaperController(Epaper ePaper, Context context) {
		this.ePaper = ePaper;
		this.context = context;
	}
	
	/**
	 * Lädt das PDF einer Seite herunter, falls es noch nicht vorhanden ist.
	 * 
	 * @param pdfUrl URL zur PDF Datei
	 * @param storageLocation Speicherort der Datei
	 * @param pageNumber
	 * @param callback
	 */
	public void storeCurrentPdf(final String pdfUrl, final String storageLocation, final int pageNumber, final ICallback callback) {
		// When the page file already exists, the download is skipped but the callback still gets
		// the same single-null array as after a fresh download, so callers cannot tell the two
		// cases apart.
		if (isPdf(pageNumber)) {
			if (callback != null) {
				callback.notify(new Object[]{null});
			}
			getLogger().debug("Das PDF mit der Nummer " + pageNumber + " war bereits vorhanden.");
			return;
		}

		// A null URL or directory only logs and returns, and the callback is not notified.
		if (pdfUrl == null || storageLocation == null) {
			getLogger().panic("Fehler beim Download: urlList -> " + pdfUrl + " storageLocation -> " + storageLocation);
			return;
		}
		
		Runnable pdfDownload = new Runnable() {
			@Override
			public void run() {
				try {
					// The file is named after the page number, so page 4 becomes 4.pdf inside
					// storageLocation. On any exception the error is logged and the callback is
					// not called.
					new HttpRequest().getFile(pdfUrl, storageLocation, String.valueOf(pageNumber) + ".pdf", null, null);
					
					if (callback != null) {
						callback.notify(new Object[]{null});
					}
				} catch (Exception e) {
					getLogger().error(e);
				}
			}
		};
		
		// This thread is not put into downloads, so stopPdfDownloader does not reach it.
		Thread thread = new Thread(pdfDownload);
		thread.start();
		
	}
	
	public void getOtherPdfs(EreaderFlipController controller, String pdfDir, int current, int last) {
		getLogger().debug("getOtherPdfs(" + current + ", " + last + ")");
		
		if (controller == null) {
			getLogger().panic("Konnte keinen Download der anderen PDFs anstoßen, da controller -> " + controller);
			return;
		}
		
		if (checkPdfs()) {
			getLogger().debug("Es waren alle PDFs bereits vorhanden.");
			return;
		}
		
		// Starte Download anderer PDFs
		PdfDownloadTask task = new PdfDownloadTask(controller, pdfDir, current, last);
		
		Thread getPdfs = new Thread(task);
		getPdfs.start();
		
		downloads.put(getPdfs, task);
	}	
	
	/**
	 * Überprüft ob bereits alle PDFs im Cache vorhanden sind.
	 */
	public boolean checkPdfs() {
		boolean allExist = true;
		
		// Stops at the first missing page: with a page list index of 3 and page 2 absent, pages 1
		// and 2 are checked and false is returned. An index below 1 skips the loop and returns
		// true.
		for (int i=1; i<=this.getEpaper().getEpaperData().getPageListIndex(); i++) {
			if (!new EpaperDirFactory().getEpaperPdf(this.getEpaper().getId(), i).exists()) {
				allExist = false;
				break;
			}
		}
		
		return allExist;
	}
	
	private boolean isPdf(int number) {
		return (new EpaperDirFactory().getEpaperPdf(ePaper.getId(), number).exists());
	}
	
	public void startRendering(Map<Integer, PageDescriptor> descriptorMap) {
		
		for (int i = 1; i <= this.getEpaper().getEpaperData().getPageListIndex(); i++) {
			// The page number is appended directly to the directory strings, so page 5 looks for
			// 5.jpg and renders from 5.pdf. A page missing from descriptorMap gets a null
			// descriptor.
			if (!new File(new EpaperDirFactory().getEpaperCacheDir(this.getEpaper().getId()) + i + ".jpg").exists()) {
				String pdfFile = new EpaperDirFactory().getEpaperPdfDir(this.getEpaper().getId()) + i + ".pdf";

				CacheQueue.getInstance().add(
						new RenderTask(getContext(), pdfFile, i, this.getEpaper().getId(), null, CacheQueue.getInstance(), descriptorMap.get(i))
				);
			}
		}
	}

	public boolean isRendered(int number) {
		return new EpaperDirFactory().getEpaperCacheFile(this.getEpaper().getId(), number).exists();
	}
	
	/**
	 * Methode zum Beenden des PdfDownloaders
	 */
	public void stopPdfDownloader() {
		getLogger().debug("stopPdfDownloader");
		
		if (downloads == null) {
			getLogger().error("Konnte PDF-Downloader nicht stoppen");
			return;
		}

		try {
			for (Map.Entry<Thread, PdfDownloadTask> item : downloads.entrySet()) {
				Thread t = item.getKey();
				PdfDownloadTask task = item.getValue();
				
				// Each task is stopped before its thread is interrupted. The map is cleared only
				// after the whole loop, so an exception partway through leaves every entry in
				// place.
				task.stop();
				t.interrupt();
			}
			
			downloads.clear();
		} catch (Exception e) {
			getLogger().error(e);
		}
	}

	public int getMcurrent() {
		return mCurrent;
	}

	public void setMcurrent(int mCurrent) {
		this.mCurrent = mCurrent;
	}

	public Epaper getEpaper() {
		return ePaper;
	}

	public Context getContext() {
		return context;
	}

}
