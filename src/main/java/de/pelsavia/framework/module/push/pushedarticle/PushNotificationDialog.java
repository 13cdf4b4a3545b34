/*
 * Wraps PushNotification's start dialog: show opens it and returns this; dismiss closes it only
 * while it exists and shows, so early or repeated calls do nothing.
 */
package de.pelsavia.framework.module.push.pushedarticle;

import android.content.Context;

import de.pelsavia.framework.module.push.breakingnews.PushNotification;

/**
 * The main screen's push opt-in: PushNotification's start dialog, kept so that it goes with the screen.
 */
public class PushNotificationDialog extends PushNotification {

	public PushNotificationDialog show(Context context) {
		showStartDialog(context);
		return this;
	}

	public void dismiss() {
		if (alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}
}
