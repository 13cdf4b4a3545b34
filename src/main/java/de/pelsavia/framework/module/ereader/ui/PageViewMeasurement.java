/*
 * Measures a page view with one mode for both axes and computes the scale that fits a page's size
 * into its parent.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.graphics.Point;
import android.view.View;
import android.view.View.MeasureSpec;

/**
 * Sizes a page view in the reader: measure() passes a size and mode on to the view; the scale factor
 * fits the page's own size into the layer. A page fits whole; in landscape it fits the width (and is
 * read by scrolling down); a panorama page in portrait fits the height (and is scrolled sideways).
 */
public class PageViewMeasurement {

	public void measure(View pageView, Point size, int mode) {
		// Both axes get the same mode, for example EXACTLY or AT_MOST for both.
		pageView.measure(MeasureSpec.makeMeasureSpec(size.x, mode), MeasureSpec.makeMeasureSpec(size.y, mode));
	}

	public float getMeasureScaleFactor(boolean isPanorama, boolean isLandscape, Point parent, Point view) {
		// A zero or negative size on either side would divide by zero or flip the page, so the
		// scale stays 1.
		if (view.x <= 0 || view.y <= 0 || parent.x <= 0 || parent.y <= 0) {
			return 1f;
		}
		float width = (float) parent.x / view.x;
		float height = (float) parent.y / view.y;
		if (isPanorama && !isLandscape) {
			return height;
		}
		if (isLandscape && !isPanorama) {
			return width;
		}
		// Example: parent 1080x1920 and page 800x1200 give width 1.35 and height 1.6, so a plain
		// portrait page uses 1.35.
		return Math.min(width, height);
	}
}
