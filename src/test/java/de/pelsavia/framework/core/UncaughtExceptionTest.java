/*
 * Checks that UncaughtException first reports a crash to Crashlytics and then passes the same
 * throwable on to the handler it wraps. The report includes a key recording whether the user was
 * logged in. A lambda installed as the default handler captures what is passed on. The previous
 * default handler is restored in finally, so the lambda does not leak into other tests.
 */
package de.pelsavia.framework.core;

import android.app.Application;

import com.crashlytics.android.Crashlytics;

import de.pelsavia.framework.utility.BaseClass;

import io.fabric.sdk.android.Fabric;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UncaughtExceptionTest {

	@Test
	public void aCrashGoesToCrashReportingThenToTheHandlerBefore() {
		Application app = RuntimeEnvironment.getApplication();
		BaseClass.init(app, "https://www.newsportal.example/", "", "", "", "https://www.newsportal.example/", 1);
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> handedOn = new AtomicReference<>();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.set(e));
		try {
			// as the Application does in a release build
			Fabric.with(app, new Crashlytics());
			// Built after the capturing lambda is installed, so the handler it wraps is that
			// lambda.
			UncaughtException handler = new UncaughtException(Thread.getDefaultUncaughtExceptionHandler());
			RuntimeException crash = new IllegalStateException("boom");

			handler.uncaughtException(Thread.currentThread(), crash);

			assertTrue(Crashlytics.getInstance().exceptions.contains(crash));
			// No login happens in this test, so the key holds false.
			assertEquals(false, Crashlytics.getInstance().core.keys.get("War der User eingeloggt?"));
			assertSame(crash, handedOn.get());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(previous);
		}
	}
}
