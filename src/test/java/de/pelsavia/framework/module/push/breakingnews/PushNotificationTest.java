/*
 * Tests the breaking-news consent dialog against the backend: the answers, the token they leave in
 * preferences, and the subscription they leave on the server. Play services are shadowed as
 * available, and their package is instrumented so the shadow reaches GooglePlayServicesUtil. The
 * single test runs in order. The first answer registers and subscribes, and a second show asks
 * nothing. After the stored push version is reset, the dialog appears again, and the other answer
 * unsubscribes.
 */
package de.pelsavia.framework.module.push.breakingnews;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import backend.Backend;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.push.pushedarticle.PushNotificationDialog;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.webapp.oon.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushNotificationTest.PlayServicesInstalled.class, instrumentedPackages = "com.google.android.gms.common")
public class PushNotificationTest {

	/** The device has Google Play services. */
	@Implements(GooglePlayServicesUtil.class)
	public static class PlayServicesInstalled {
		@Implementation
		protected static int isGooglePlayServicesAvailable(Context context) {
			// Always reports success, so the code under test follows the path for a device that
			// has Play services.
			return ConnectionResult.SUCCESS;
		}
	}

	private Activity activity;

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void setUp() throws Exception {
		// A bare activity is enough to host the dialog; setup takes it through create, start and
		// resume.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseClass.init(activity.getApplicationContext(), "https://www.newsportal.example/", "", "", "", "https://www.newsportal.example/", 1);
		SharedPrefsController.init(activity.getApplicationContext());
		// Turns breaking news on and allows the dialog again after an app update, which the
		// version reset in the test relies on.
		FcmsProperties.getInstance().setProperties(new JSONObject().put("breakingNews", true).put("breakingNews.showDialogOnAppUpdate", true));
	}

	@Test
	public void okRegistersAndSubscribesOnceAndCancelAfterAnUpdateUnsubscribes() throws Exception {
		new PushNotificationDialog().show(activity);
		answer(AlertDialog.BUTTON_NEGATIVE, R.string.push_notification_are_enabled);
		// Only the result toast may appear; the disabled message must not show along the way.
		assertFalse("only the result is shown", ShadowToast.showedToast(activity.getString(R.string.push_notification_are_disabled)));
		String token = SharedPrefsController.getInstance().readValue(GlobalePrefs.PUSH_NOTIFICATION_REGID);
		assertTrue(token.startsWith("gcm-"));
		assertTrue("subscribed", subscriptionId(token) > 0);

		// Clears the latest dialog, so the null check below proves the second show created none.
		ShadowAlertDialog.reset();
		new PushNotificationDialog().show(activity);
		assertNull("asked once", ShadowAlertDialog.getLatestAlertDialog());

		// A stored push version of 0 makes the dialog ask again.
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.PUSH_NOTIFICATION_VERSION, "0");
		new PushNotificationDialog().show(activity);
		answer(AlertDialog.BUTTON_POSITIVE, R.string.push_notification_are_disabled);
		assertEquals("unsubscribed", -1, subscriptionId(token));
	}

	private void answer(int button, int toast) throws InterruptedException {
		// Cleared first so that a toast from an earlier step cannot satisfy the check.
		ShadowToast.reset();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		String expected = activity.getString(toast);
		// Polls up to 200 times at 50 ms, about 10 s, and idles the main looper each time. Results
		// posted from background threads thus get to the toast.
		for (int i = 0; i < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	/** The id of the token's breaking-news subscription on the server, -1 for none. */
	private static int subscriptionId(String token) {
		// Asks the server through the webservice's fetch call for the token's breakingnews
		// subscription.
		JSONObject fetched = new FcmsWebservice().call("apnsphp_subscription", "fetch", "0",
				new ArrayList<>(Arrays.asList("os=android", "token=" + token, "type=breakingnews")));
		// Status 1 means a subscription was found, and its id sits two data levels deep. Any other
		// status gives -1. A missing id field gives 0, which the > 0 check treats as not
		// subscribed.
		return fetched.optInt("status") == 1 ? fetched.optJSONObject("data").optJSONObject("data").optInt("id") : -1;
	}
}
