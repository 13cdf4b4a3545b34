/*
 * Registered as activity lifecycle callbacks, this class remembers the last paused activity weakly
 * and stamps the pause time in GlobalState. When that same activity resumes, its intent is
 * replaced with a PauseIntent, which its own onResume can test to tell a return apart from a fresh
 * start.
 */
package de.pelsavia.framework.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities: records the last paused one and the pause time (GlobalState), and gives
 * the activity that comes back after it was left a PauseIntent, so its resume tasks run.
 */
public class ActivityLifeCycleHandler implements Application.ActivityLifecycleCallbacks {

	/**
	 * Weak so a finished activity can be collected; get() then yields null and no later resume
	 * matches.
	 */
	private WeakReference<Activity> lastPausedActivity = new WeakReference<>(null);

	/** @return the activity paused last, null when none was (or it is gone) */
	public Activity getLastPausedActivity() {
		return lastPausedActivity.get();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		lastPausedActivity = new WeakReference<>(activity);
		GlobalState.getInstance().updateLastOnPauseTime();
	}

	/** Runs within the activity's super.onResume(), before its own resume work. */
	@Override
	public void onActivityResumed(Activity activity) {
		// Compares by identity, so only the very instance that paused gets the PauseIntent; an
		// activity recreated after rotation is a new object and keeps its own intent.
		if (activity == lastPausedActivity.get()) {
			activity.setIntent(new PauseIntent());
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
