/*
 * Offers GoogleApi's push check of the Play services as check(context), returning its result
 * unchanged.
 */
package de.pelsavia.framework.module.push.utils;

import android.content.Context;

import de.pelsavia.framework.module.push.GoogleApi;

/**
 * The Play services check for push under the name the newer screens use: GoogleApi's check.
 */
public class GooglePlayServicesHelper extends GoogleApi {

	public boolean check(Context context) {
		return checkServicesForPushNotification(context);
	}
}
