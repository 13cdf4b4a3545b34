/*
 * Drives page views through TrackerManager, once with consent and once after refusal, and checks
 * where each one lands. The OEWA session of the IOL library keeps its sent events in order.
 * SpringMobile collects commits, which awaitCommit polls for. Idling the main looper runs whatever
 * initTrackers posted there, so the session is running before the first event is logged.
 */
package de.pelsavia.framework.module.tracking.core;

import android.app.Application;
import android.os.Looper;

import de.infonline.lib.IOLSession;
import de.infonline.lib.IOLSessionType;
import de.pelsavia.framework.module.tracking.szm.IOLTracker;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.spring.mobile.SpringMobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {

	@Test
	public void aPageViewReachesIolAndOewaWithConsentAndIolNotWithout() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// SharedPrefsController is set up before initTrackers, which has to read the stored
		// consent choice.
		SharedPrefsController.init(app);
		// as the Application starts them; no choice made yet counts as consent
		TrackerManager.initTrackers(app);
		shadowOf(Looper.getMainLooper()).idle();
		IOLSession iol = IOLSession.getSessionForType(IOLSessionType.OEWA);
		assertTrue(iol.isRunning());

		TrackerManager.logNativeEvent(BaseTracker.NativeEvent.MenuViewAppeared, "Lokales", null);

		assertEquals("Lokales", iol.getSentEvents().get(0).getCategory());
		// The same "Lokales" category must also arrive as the "cp" entry of the first OEWA commit.
		assertEquals("Lokales", awaitCommit().get("cp"));

		// refused, as the consent checkbox does it
		SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.DATA_TRACKING, "false");
		IOLTracker.getInstance().terminate();
		TrackerManager.logNativeEvent(BaseTracker.NativeEvent.MenuViewAppeared, "Sport", null);

		assertFalse(iol.isRunning());
		// The count stays at 1, so the "Sport" view logged after terminate never reached the
		// session.
		assertEquals(1, iol.getSentEvents().size());
	}

	/** OEWA commits on a thread of its own. */
	private static Map<String, Object> awaitCommit() throws InterruptedException {
		// Polls every 50 ms for at most 100 rounds, about five seconds. If no commit has arrived
		// by then, get(0) throws and the test fails.
		for (int i = 0; i < 100 && SpringMobile.getCommits().isEmpty(); i++) {
			Thread.sleep(50);
		}
		return SpringMobile.getCommits().get(0);
	}
}
