/*
 * Each job goes to the main looper's queue, so it never runs inline, even when posted from the
 * main thread.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a job on the main thread, after what is queued there.
 */
public class Poster {

	public static void post(Runnable job) {
		new Handler(Looper.getMainLooper()).post(job);
	}
}
