/*
 * Bundles small view tasks for the screens: visibility, size, colours, text, fonts, orientation
 * and a one-time action after layout. All but requestLayoutOnGlobalLayoutEvent are instance
 * methods without state, so a fresh instance can be made for each use, as AlertDialogHandler does.
 */
package de.pelsavia.framework.utility.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.Preference;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import de.pelsavia.framework.utility.device.Device;

/**
 * Small view jobs the screens share.
 */
public class UiHelperClass {

	/** Hides the view (INVISIBLE: the main screen's login and logout icons swap only from that state). */
	public void hide(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	/** Hides the view and keeps its place (INVISIBLE). */
	public void hideView(View view) {
		view.setVisibility(View.INVISIBLE);
	}

	public void showView(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public void bringViewToFront(View view) {
		view.bringToFront();
	}

	public void removeViews(ViewGroup group) {
		group.removeAllViews();
	}

	public void setWidthAndHeight(View view, int width, int height) {
		// The view needs layout params, which it has once it sits in a parent or had them set;
		// otherwise params is null and this throws. Sizes are in pixels or are the LayoutParams
		// constants.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	public int getColor(Context context, int color) {
		return ContextCompat.getColor(context, color);
	}

	/** @param color a colour as text, "#rrggbb" */
	public void setColorOnProgressbarCircle(ProgressBar progressBar, String color) {
		// Color.parseColor throws IllegalArgumentException on text it cannot read.
		progressBar.setIndeterminateTintList(ColorStateList.valueOf(Color.parseColor(color)));
	}

	public void setColorOnPreferenceSummary(Preference preference, int color) {
		CharSequence summary = preference.getSummary();
		if (summary != null) {
			// Copying the summary through toString drops any spans it had. The new span covers the
			// whole text, from 0 to its length.
			SpannableString colored = new SpannableString(summary.toString());
			colored.setSpan(new ForegroundColorSpan(color), 0, colored.length(), 0);
			preference.setSummary(colored);
		}
	}

	public void setButtonTitle(TextView button, String title) {
		button.setText(title);
	}

	public void setTextOnTextView(TextView view, String text) {
		view.setText(text);
	}

	public void setCustomFont(TextView view, Typeface typeface) {
		view.setTypeface(typeface);
	}

	/** Smartphones stay upright; tablets follow the sensor. */
	public void setOrientation(Activity activity) {
		activity.setRequestedOrientation(Device.getInstance().isSmartphone()
				? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public AlertDialog.Builder getAlertDialogBuilder(Context context, int theme) {
		return new AlertDialog.Builder(context, theme);
	}

	public static void requestLayoutOnGlobalLayoutEvent(View view, int delay) {
		// Same as the three-argument form without a job: only the delayed new layout happens.
		requestLayoutOnGlobalLayoutEvent(view, null, delay);
	}

	/**
	 * Once the view is next laid out, waits delay ms, runs the job (if any) and asks for a new layout: for
	 * work that needs the view's measured size.
	 */
	public static void requestLayoutOnGlobalLayoutEvent(final View view, final Runnable job, final int delay) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The listener removes itself first, so the job runs once, for the first layout
				// only, not on every later one.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Posted to the view's UI thread queue. The job runs after delay milliseconds, and
				// requestLayout then lets the view measure again with whatever the job changed.
				view.postDelayed(() -> {
					if (job != null) {
						job.run();
					}
					view.requestLayout();
				}, delay);
			}
		});
	}
}
