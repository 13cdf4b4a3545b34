/*
 * Both methods may be called from any thread; the jobs always run on the main thread, posted
 * rather than run inline.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Thins out bursts of the same event (by key) on the main thread: runFirst runs the first of a burst at
 * once and drops the rest until the burst has been quiet for the delay; runLast runs only the last one,
 * once the delay has passed without another.
 */
public class EventOmitter {

	private static EventOmitter instance = null;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, Long> lastFirst = new HashMap<String, Long>();
	private final Map<String, Runnable> pendingLast = new HashMap<String, Runnable>();

	public static synchronized EventOmitter get() {
		if (instance == null) {
			instance = new EventOmitter();
		}
		return instance;
	}

	public synchronized void runFirst(String key, Runnable job, int delay) {
		long now = SystemClock.uptimeMillis();
		// The time is stored on every call, so steady calls keep the burst open. Example with
		// delay 500: calls at 0, 300 and 700 run only the first, and a call at 1300 runs.
		Long last = lastFirst.put(key, now);
		if (last == null || now - last >= delay) {
			handler.post(job);
		}
	}

	public synchronized void runLast(final String key, final Runnable job, int delay) {
		Runnable waiting = pendingLast.get(key);
		if (waiting != null) {
			handler.removeCallbacks(waiting);
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				synchronized (EventOmitter.this) {
					// A runnable already taken off the queue cannot be removed, so one that was
					// replaced meanwhile finds a newer entry and does nothing.
					if (pendingLast.get(key) != this) {
						return;
					}
					pendingLast.remove(key);
				}
				job.run();
			}
		};
		pendingLast.put(key, run);
		handler.postDelayed(run, delay);
	}
}
