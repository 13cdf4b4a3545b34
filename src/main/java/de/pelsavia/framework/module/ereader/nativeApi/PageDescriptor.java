/*
 * Shared between the page view, which fills in the uri once a render result arrives, and the code
 * that reads the page's size and bitmaps; only the uri changes after construction.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

import android.graphics.PointF;

import de.pelsavia.framework.module.ereader.ui.BitmapHolder;

/**
 * One page of the open issue: its PDF (uri; "" until downloaded), its number, its preview and final
 * bitmaps, and its size in points.
 */
public class PageDescriptor {

	/**
	 * Volatile, so a uri set on the main thread is seen by other threads that read it.
	 */
	private volatile String uri;
	private final int page;
	private final BitmapHolder previewImage;
	private final PointF pageSize;

	public PageDescriptor(String uri, int page, BitmapHolder previewImage, PointF pageSize) {
		this.uri = uri;
		this.page = page;
		this.previewImage = previewImage;
		this.pageSize = pageSize;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public int getPage() {
		return page;
	}

	public BitmapHolder getPreviewImage() {
		return previewImage;
	}

	public PointF getPageSizeF() {
		return pageSize;
	}

	/** Width by height. */
	public float getAspectRatio() {
		// Float division: a height of 0 gives Infinity or NaN, not an exception.
		return pageSize.x / pageSize.y;
	}
}
