package de.pelsavia.framework.module.ereader.data;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;

import java.io.File;

/**
 * Where an issue lives on the device: one folder per ePaper id in the app's internal files, holding its
 * config, timestamp.txt (when it was stored), the page PDFs (n.pdf), the thumbnails (n.jpg) and the
 * rendered pages (n.jpg). Folders end with "/".
 */
public class EpaperDirFactory extends BasicClass {

	public String getEpaperBasePath(int epaperId) {
		return BaseClass.getInstance().getInternalFilesDir() + "epaper/" + epaperId + "/";
	}

	public String getEpaperPdfDir(int epaperId) {
		return getEpaperBasePath(epaperId) + "pdf/";
	}

	public File getEpaperPdf(int epaperId, int page) {
		return new File(getEpaperPdfDir(epaperId) + page + ".pdf");
	}

	public String getEpaperThumbnailDir(int epaperId) {
		return getEpaperBasePath(epaperId) + "thumbnails/";
	}

	public String getEpaperCacheDir(int epaperId) {
		return getEpaperBasePath(epaperId) + "cache/";
	}

	public File getEpaperCacheFile(int epaperId, int page) {
		return new File(getEpaperCacheDir(epaperId) + page + ".jpg");
	}

	public File getEpaperTimestamp(int epaperId) {
		return new File(getEpaperBasePath(epaperId) + "timestamp.txt");
	}

	/** The config as the web service gave it. */
	public File getEpaperConfig(int epaperId) {
		return new File(getEpaperBasePath(epaperId) + "config.json");
	}
}
