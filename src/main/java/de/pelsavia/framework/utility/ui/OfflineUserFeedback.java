/*
 * Shows the app's offline message as a long toast through SystemInterface, with the text taken
 * from the given context's resources.
 */
package de.pelsavia.framework.utility.ui;

import android.content.Context;
import android.widget.Toast;

import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.oon.R;

/**
 * Tells the user that this needs a connection.
 */
public class OfflineUserFeedback {

	public static void show(Context context) {
		SystemInterface.showToast(context, context.getString(R.string.feedback_user_offline), Toast.LENGTH_LONG);
	}
}
