/*
 * Static helpers that ask the Google Play services library for an availability code and show its
 * recovery dialog for such a code.
 */
package de.pelsavia.framework.utility;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesUtil;

import de.pelsavia.framework.core.Logger;

public class GooglePlayServices {

	public static int checkGooglePlayServices(Context context) {
		getLogger().debug("checkGooglePlayServices");
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	}

	/**
	 * The context must be an Activity or the cast throws ClassCastException; the dialog's result
	 * comes back with request code 1.
	 */
	public static void startIntervention(Context context, int result) {
		getLogger().debug("startIntervention");
		final int REQUEST_CODE_RECOVER_PLAY_SERVICES = 1;
		GooglePlayServicesUtil.getErrorDialog(result, (Activity) context,
				REQUEST_CODE_RECOVER_PLAY_SERVICES).show();
	}

	public static Logger getLogger() {
		return Logger.getLogger(GooglePlayServices.class);
	}
	
	

}
