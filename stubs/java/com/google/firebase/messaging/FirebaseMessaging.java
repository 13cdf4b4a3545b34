// Stand-in for Firebase Cloud Messaging's client (com.google.firebase:firebase-messaging), which can't do its
// work here: its push token comes from Google's servers through Google Play services. getToken answers at once
// (a finished Task of play-services-tasks) with a token made on this device, one per process, with no network.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

	private static FirebaseMessaging instance;

	private final String token = "fcm-" + UUID.randomUUID();

	public static synchronized FirebaseMessaging getInstance() {
		if (instance == null) {
			instance = new FirebaseMessaging();
		}
		return instance;
	}

	public Task<String> getToken() {
		// This never fails, where the real Task can fail offline.
		return Tasks.forResult(token);
	}
}
