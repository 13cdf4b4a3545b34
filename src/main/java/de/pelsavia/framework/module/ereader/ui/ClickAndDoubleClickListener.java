/*
 * Receives events from a GestureDetector. The single-tap callback comes only after the double-tap
 * timeout has passed, and a double tap is never also reported as a click.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells a single tap (once it is sure no second one follows) apart from a double tap.
 */
public class ClickAndDoubleClickListener extends GestureDetector.SimpleOnGestureListener {

	public interface ClickAndDoubleClickCallback {
		void setPageClick(MotionEvent e);

		void setPageDoubleTap(MotionEvent e);
	}

	private final ClickAndDoubleClickCallback callback;

	public ClickAndDoubleClickListener(ClickAndDoubleClickCallback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		callback.setPageClick(e);
		// Returning true marks each tap as consumed.
		return true;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		callback.setPageDoubleTap(e);
		return true;
	}
}
