/*
 * Wraps a platform progress dialog with a spinner the user cannot dismiss, so only
 * hideProgressDialog ends it.
 */
package de.pelsavia.framework.utility.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A waiting spinner with a title and a message, not cancelable.
 */
public class BaseProgressDialog {

	private final ProgressDialog dialog;

	public BaseProgressDialog(Context context, String title, String message) {
		dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
	}

	public void showProgressDialog() {
		// Both checks make repeated show or hide calls do nothing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	public void hideProgressDialog() {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
