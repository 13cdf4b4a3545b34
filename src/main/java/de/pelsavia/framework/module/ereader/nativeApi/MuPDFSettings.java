/*
 * A process-wide singleton. It reads the display metrics once on creation and again only when
 * setDisplayMetrics is called, and keeps the page size and multiplier as last set; getMaxZoom
 * combines the three on every call.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

import android.content.res.Resources;
import android.graphics.PointF;
import android.util.DisplayMetrics;

/**
 * The reader's zoom limit. A page fitted into the display is zoom 1; the most it may be zoomed is till
 * one point of the page takes one density-independent pixel, times the multiplier set for the device
 * type and orientation, and never below 1 (1 while no page is shown).
 */
public class MuPDFSettings {

	private static MuPDFSettings instance = null;

	private DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
	private PointF currentPageSize = null;
	private float additionalZoomMultiplier = 1f;

	private MuPDFSettings() {
	}

	public static synchronized MuPDFSettings getInstance() {
		if (instance == null) {
			instance = new MuPDFSettings();
		}
		return instance;
	}

	/** Reads the display's current metrics (they change on rotation). */
	public void setDisplayMetrics() {
		displayMetrics = Resources.getSystem().getDisplayMetrics();
	}

	/** The shown page's size in points. */
	public void setCurrentPageSize(PointF currentPageSize) {
		this.currentPageSize = currentPageSize;
	}

	public void setAdditionalZoomMultiplier(float additionalZoomMultiplier) {
		this.additionalZoomMultiplier = additionalZoomMultiplier;
	}

	public float getMaxZoom() {
		if (currentPageSize == null || currentPageSize.x <= 0 || currentPageSize.y <= 0) {
			return 1f;
		}
		// fit is display pixels per point with the page fitted; example: 1080x1920 at density
		// 2.625 and a 600x800 page give fit 1.8, so 2.625/1.8 is about 1.46, times the multiplier,
		// and a density below fit falls back to 1.
		float fit = Math.min(displayMetrics.widthPixels / currentPageSize.x, displayMetrics.heightPixels / currentPageSize.y);
		return Math.max(1f, displayMetrics.density / fit * additionalZoomMultiplier);
	}
}
