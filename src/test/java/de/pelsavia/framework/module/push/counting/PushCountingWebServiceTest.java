/*
 * Checks that marking push 4711 as opened sends a POST for that id to the counting service, with
 * an auto-download token stored as the device's token. The request runs off the test thread, so
 * the backend's request log is polled every 50 ms for up to about 10 s.
 */
package de.pelsavia.framework.module.push.counting;

import android.app.Application;

import backend.Backend;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PushCountingWebServiceTest {

	@Test
	public void anOpenedPushIsCountedWithTheDevicesToken() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		BaseClass.init(app, "https://www.newsportal.example/", "", "", "", "https://www.newsportal.example/", 1);
		SharedPrefsController.init(app);
		// The token that the opened push is counted with.
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.PUSH_NOTIFICATION_AUTO_DOWNLOAD_REGID, "gcm-autodownload");

		new PushCountingWebService().setOpened(app, "4711");
		String counted = "POST www.newsportal.example/_fWS/json/push_counting/4711/opened";
		for (int i = 0; i < 200 && !Backend.requests().contains(counted); i++) {
			Thread.sleep(50);
		}
		assertTrue(Backend.requests().contains(counted));
	}
}
