// Stand-in for Google Cloud Messaging's client (play-services-gcm), which can't be had here: it isn't
// served, and its registration needs Google's push service. register hands out a registration token made on
// this device, one per process, with no network.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	private final String token = "gcm-" + UUID.randomUUID();

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging();
		}
		return instance;
	}

	/** The registration token for these senders. */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IllegalArgumentException("No senderIds");
		}
		// This never throws IOException, which the real register does when Google's service can't
		// be reached.
		return token;
	}
}
