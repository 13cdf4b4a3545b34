/*
 * Checks the connection through NetworkHandler.isOnline, then calls a callback at once on the same
 * thread. The callback set by setRefreshCallback is static and shared by every caller of
 * refresh(Context).
 */
package de.pelsavia.framework.utility.web;

import android.content.Context;

/**
 * Reads the connection state again (into GlobalState) and then tells a callback.
 */
public class NetworkStatus {

	public interface RefreshCallback {
		void onNetworkStatusReceived();
	}

	private static RefreshCallback refreshCallback = null;

	/** The callback refresh(Context) tells. */
	public static void setRefreshCallback(RefreshCallback callback) {
		refreshCallback = callback;
	}

	public static void refresh(Context context) {
		refresh(context, refreshCallback);
	}

	public static void refresh(Context context, RefreshCallback callback) {
		NetworkHandler.isOnline(context);
		// With a null callback, as before any setRefreshCallback, only the check is done.
		if (callback != null) {
			callback.onNetworkStatusReceived();
		}
	}
}
