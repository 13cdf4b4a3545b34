/*
 * Wraps a native PDF handle for one file: the constructor opens the file and keeps the returned
 * handle in globals. The synchronized methods move the native current page and then draw, measure
 * or search, so two threads cannot interleave a page change with the call that depends on it.
 * Cookie wraps a native pointer that drawPage hands to the native side.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import de.pelsavia.framework.utility.BasicClass;

public class MuPDFCore extends BasicClass {
	/* load our native library */
	static {
		// Runs once, when the class is initialized; every native method below depends on it.
		System.loadLibrary("mupdf");
	}

	private String fileName = "";
	private long globals;

	public class Cookie {
		private final long cookiePtr;

		public Cookie() {
			cookiePtr = createCookie();
			if (cookiePtr == 0)
				throw new OutOfMemoryError();
		}

		public void abort() {
			abortCookie(cookiePtr);
		}

		public void destroy() {
			destroyCookie(cookiePtr);
		}
	}

	public MuPDFCore(final Context context, final String filename) throws Exception {
		if (context == null || filename == null) {
			throw new Exception();
		}
		
		fileName = filename;
		
		globals = openFile(filename);
		
		// A handle of 0 is treated as failure: the file name is logged and a bare Exception is
		// thrown, so no instance ever holds an unopened file.
		if (globals == 0) {
			getLogger().error("Fehler beim Öffnen eines PDFs: filename -> " + filename);
			throw new Exception();
		}
		
	}

	private void gotoPage(final int page) {
		gotoPageInternal(page);
	}

	public synchronized void onDestroy() {
		destroying();
		globals = 0;
	}

	public synchronized void drawPage(final Bitmap bm, final int pageW, final int pageH, final int patchX, final int patchY, final int patchW,
			final int patchH, final Cookie cookie) {
		// Always moves to page 0, so each instance draws only the first page of its file.
		gotoPage(0);
		drawPage(bm, pageW, pageH, patchX, patchY, patchW, patchH, cookie.cookiePtr);
	}

	/**
	 * The size in points of the page drawPage draws (page 0 of the file).
	 */
	public synchronized PointF getPageSize() {
		gotoPage(0);
		return new PointF(getPageWidth(), getPageHeight());
	}

	/**
	 * Methode zum Suchen auf einer Page
	 * 
	 * @param page
	 * @param text
	 * @return
	 */
	public synchronized RectF[] searchPage(int page, String text) {
		// Unlike drawPage and getPageSize, search uses the page argument.
		gotoPage(page);
		return searchPage(text);
	}

	/**
	 * Dateiname-String zurückgeben
	 * 
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	public native boolean javascriptSupported();

	private native float getPageHeight();

	private native float getPageWidth();

	private native long openFile(String filename);

	private native void drawPage(Bitmap bitmap, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH, long cookiePtr);

	private native int countPagesInternal();

	private native String fileFormatInternal();

	private native void gotoPageInternal(int localActionPageNum);

	private native RectF[] searchPage(String text);

	private native boolean isUnencryptedPDFInternal();

	private native long createCookie();

	private native void destroyCookie(long cookie);

	private native void abortCookie(long cookie);

	private native void destroying();
}
