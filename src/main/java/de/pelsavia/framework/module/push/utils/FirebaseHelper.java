/*
 * Requests the Firebase token asynchronously in init and stores it on success, so getToken returns
 * only what an earlier completed request stored.
 */
package de.pelsavia.framework.module.push.utils;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.SharedPrefsController;

/**
 * The device's Firebase push token: fetched at start (init) and kept in SharedPrefsController.Fcm.PUSH_TOKEN.
 */
public class FirebaseHelper {

	public static void init(Context context) {
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
			// A failed or empty result is only logged and leaves any earlier stored token in
			// place.
			if (task.isSuccessful() && task.getResult() != null) {
				SharedPrefsController.getInstance().writeValue(SharedPrefsController.Fcm.PUSH_TOKEN, task.getResult());
			} else {
				Logger.getLogger(FirebaseHelper.class).error("Kein Push-Token erhalten: " + task.getException());
			}
		});
	}

	/** @return the stored token, null before the first init has got one */
	public static String getToken() {
		return SharedPrefsController.getInstance().readValue(SharedPrefsController.Fcm.PUSH_TOKEN);
	}
}
