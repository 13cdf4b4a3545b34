/*
 * Holds the page number, a URI and the file paths of a page's preview bitmap and final bitmap, all
 * readable and, except the preview path, settable. Both paths default to empty strings and the
 * page to -1. The no-argument constructor leaves the URI null, while the one-argument constructor
 * and setUri always store a string, with null turned into "".
 */
package de.pelsavia.framework.module.ereader.ui;

/**
 * Hält die Pfade zur Vorschau- und zur finalen Bitmap einer Seite.
 */
public class BitmapHolder {

	private String pathToPreviewBitmap = "";
	private int page = -1;
	private String pathTofinalBitmap = "";
	private String uri;

	public BitmapHolder() {

	}

	public BitmapHolder(String previewBitmap) {
		this.pathToPreviewBitmap = previewBitmap;
		uri = "";
	}

	public synchronized String getPreviewBitmap() {
		return pathToPreviewBitmap;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		if (uri == null)
			this.uri = "";
		else
			this.uri = uri;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public void setPathToFinalBitmap(String pathTofinalBitmap) {
		this.pathTofinalBitmap = pathTofinalBitmap;
	}

	public String getPathTofinalBitmap() {
		return pathTofinalBitmap;
	}

}
