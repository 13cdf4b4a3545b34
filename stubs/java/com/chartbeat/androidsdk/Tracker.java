// Stand-in for ChartBeat's Tracker (an analytics service), which can't be had here: it keeps what it
// is told, readable back from its fields, and sends nothing.
package com.chartbeat.androidsdk;

import android.content.Context;

public final class Tracker {

	public static boolean DEBUG_MODE;
	public static String accountId;
	public static String siteId;
	public static String viewId;
	public static String title;
	public static String userType;
	public static String authors;
	public static String sections;
	public static int interactions;
	public static boolean paused;

	private Tracker() {
	}

	/**
	 * The context is ignored and nothing starts here, where ChartBeat's setupTracker begins
	 * tracking and sending to its servers.
	 */
	public static void setupTracker(String accountId, String siteId, Context context) {
		Tracker.accountId = accountId;
		Tracker.siteId = siteId;
	}

	public static void trackView(Context context, String viewId, String title) {
		Tracker.viewId = viewId;
		Tracker.title = title;
		paused = false;
	}

	public static void userInteracted() {
		interactions++;
	}

	public static void userLeftView(String viewId) {
		if (viewId.equals(Tracker.viewId)) {
			Tracker.viewId = null;
		}
	}

	public static void pauseTracker() {
		paused = true;
	}

	public static void setUserAnonymous() {
		userType = "anonymous";
	}

	public static void setUserPaid() {
		userType = "paid";
	}

	public static void setUserLoggedIn() {
		userType = "loggedIn";
	}

	public static void setAuthors(String authors) {
		Tracker.authors = authors;
	}

	public static void setSections(String sections) {
		Tracker.sections = sections;
	}
}
