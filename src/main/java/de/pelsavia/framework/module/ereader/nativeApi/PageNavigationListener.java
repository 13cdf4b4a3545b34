/*
 * Callbacks for gestures on a shown page, naming the PageDescriptor where the gesture concerns
 * one; visibility changes carry only shares of the page and a width-by-height ratio, and a click
 * also passes the raw MotionEvent.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Told of the user's moves on the shown page.
 */
public interface PageNavigationListener {

	void onZoom(PageDescriptor page, float zoom);

	void onZoomStart();

	void onScroll(PageDescriptor page);

	void onScrolled(PageDescriptor page);

	/**
	 * @param visibleRect left and top: the share of the page scrolled off; right and bottom: the view's size
	 *            by the page's
	 */
	void onPageVisibilityChange(RectF visibleRect, float aspectRatio);

	/** @param clickPoint in the page's points */
	void onPageClick(PageDescriptor page, PointF clickPoint, MotionEvent e);
}
