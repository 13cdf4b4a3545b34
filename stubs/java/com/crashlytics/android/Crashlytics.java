// Stand-in for Crashlytics (a crash-reporting service, which can't be had here): keeps the exceptions it is given,
// readable back, and sends nothing. Started through Fabric.with, it puts its own uncaught-exception handler in front
// of the one there was, as the service does.
package com.crashlytics.android;

import android.content.Context;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Crashlytics extends Kit {

	private static final Crashlytics INSTANCE = new Crashlytics();

	public final CrashlyticsCore core = new CrashlyticsCore();
	public final List<Throwable> exceptions = new CopyOnWriteArrayList<>();

	public static Crashlytics getInstance() {
		return INSTANCE;
	}

	/**
	 * The exception is only added to the list, where Crashlytics records it as a non-fatal report
	 * for upload.
	 */
	public static void logException(Throwable e) {
		INSTANCE.exceptions.add(e);
	}

	@Override
	protected void onStart(Context context) {
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			logException(e);
			if (previous != null) {
				previous.uncaughtException(thread, e);
			}
		});
	}
}
