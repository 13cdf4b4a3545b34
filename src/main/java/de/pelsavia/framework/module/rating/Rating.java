/*
 * Sends the user to the app's Google Play page for a rating by calling
 * BaseActivity.openGooglePlay.
 */
package de.pelsavia.framework.module.rating;

import android.content.Context;

import de.pelsavia.framework.core.acitivity.BaseActivity;

/**
 * Rating the app: its page in Google Play, which BaseActivity.openGooglePlay opens.
 */
public class Rating {

    public static void openGooglePlayToRate(Context context) {
        BaseActivity.openGooglePlay(context);
    }
}
