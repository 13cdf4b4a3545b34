/*
 * Checks, under Robolectric, that ActivityLifeCycleHandler, once registered as the application's
 * lifecycle callback, records which activity paused and stores the pause time in GlobalState. It
 * also checks that an activity which pauses and then resumes gets its intent replaced by a
 * PauseIntent. SharedPrefsController.init runs before the handler is built and registered.
 */
package de.pelsavia.framework.core;

import android.app.Activity;

import de.pelsavia.framework.utility.SharedPrefsController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifeCycleHandlerTest {

	@Test
	public void anActivityComingBackCarriesAPauseIntentAndThePauseTimeIsStored() {
		SharedPrefsController.init(RuntimeEnvironment.getApplication());
		ActivityLifeCycleHandler handler = new ActivityLifeCycleHandler();
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(handler);
		ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
		// Taken before the pause, so the stored time can only be equal or later; the assertion
		// uses >= because both can fall in the same millisecond.
		long before = System.currentTimeMillis();

		first.pause();

		assertSame(first.get(), handler.getLastPausedActivity());
		assertTrue(GlobalState.getInstance().getLastOnPauseTime() >= before);

		// another activity in between: the one resumed is not the one left, so it gets no mark
		ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
		assertFalse(second.get().getIntent() instanceof PauseIntent);
		second.pause();
		second.resume();
		// The intent becomes a PauseIntent only after this activity's own pause and resume, as the
		// check just before showed.
		assertTrue(second.get().getIntent() instanceof PauseIntent);
	}
}
