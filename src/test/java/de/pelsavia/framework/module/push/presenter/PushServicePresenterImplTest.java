/*
 * Tests PushServicePresenterImpl against the backend through a fake view. fetchData fills the
 * screen with the service tree or an error toast, and enablePushService switches single services
 * and customer topics on and off. Each change is read back with a new fetch. The fake's
 * doOnUiThread runs the posted work at once and then signals a one-slot queue, so fetch blocks
 * until the presenter has handed its results to the view.
 */
package de.pelsavia.framework.module.push.presenter;

import android.app.Application;
import android.os.Looper;

import backend.Backend;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.push.pushedarticle.PushNotificationSetupTask;
import de.pelsavia.framework.module.push.utils.FirebaseHelper;
import de.pelsavia.framework.module.push.view.IPushServiceView;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.webapp.oon.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushServicePresenterImplTest {

	/** A settings screen: what the presenter put into it. */
	private static class Screen implements IPushServiceView {
		final List<Map<String, Object>> services = new ArrayList<>();
		/**
		 * Has room for a single signal; a second add before any poll would throw.
		 */
		final BlockingQueue<Boolean> filled = new ArrayBlockingQueue<>(1);
		/**
		 * Stays null unless the presenter creates the customer-topic entry; the sub-tree test
		 * relies on that null.
		 */
		Boolean following;
		String toast;

		public void createCustomerTopicEntry(boolean isFollowing) { following = isFollowing; }
		public void createServiceEntry(Map<String, Object> service) { services.add(service); }
		public void hideProgressDialog() { }
		public void showToast(String msg) { toast = msg; }
		/**
		 * The runnable runs before the signal, so everything it puts into the screen is in place
		 * when fetch returns.
		 */
		public void doOnUiThread(Runnable runnable) { runnable.run(); filled.add(true); }
		public void startActivity(int targetCode, Map<String, String> params) { }
		public void finishSelf() { }
	}

	private Application app;

	@BeforeClass
	public static void startBackend() throws Exception {
		Backend.start();
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		BaseClass.init(app, "https://www.newsportal.example/", "", "", "", "https://www.newsportal.example/", 1);
		SharedPrefsController.init(app);
		// Every test starts online; the last test switches this off to reach the offline message.
		GlobalState.getInstance().setConnectionStatus(true);
		FirebaseHelper.init(app);
		// Idles the main looper so that work posted during Firebase setup runs before the test.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Screen fetch(String treeId) throws InterruptedException {
		Screen screen = new Screen();
		new PushServicePresenterImpl(screen).fetchData(treeId);
		// Waits up to 20 s of real time; a null poll means the view was never filled.
		assertNotNull(screen.filled.poll(20, TimeUnit.SECONDS));
		return screen;
	}

	private void enable(boolean on, String type, String id, int toast) throws InterruptedException {
		ShadowToast.reset();
		// A new presenter with a throwaway screen is used for each switch. The result is read from
		// the toast shown through the app, not from the screen.
		new PushServicePresenterImpl(new Screen()).enablePushService(on, type, id, new PushNotificationSetupTask(app, null), new FirebaseHelper());
		String expected = app.getString(toast);
		for (int i = 0; i < 200 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(expected, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void servicesComeFromTheServerAndSwitchOnAndOff() throws Exception {
		// The Firebase token is expected to carry the fcm- prefix here.
		assertTrue(FirebaseHelper.getToken().startsWith("fcm-"));
		Screen top = fetch(null);
		assertEquals(Boolean.FALSE, top.following);
		assertEquals(4, top.services.size());
		assertEquals(true, top.services.get(0).get("hasChildren"));
		// Entry 2 of the top level is the police-report service, which starts out unsubscribed.
		Map<String, Object> police = top.services.get(2);
		assertEquals("Polizeimeldungen", police.get("label"));
		assertEquals(false, police.get("subscribed"));

		String type = (String) police.get("type");
		enable(true, type, (String) police.get("id"), R.string.push_notification_are_enabled);
		// customerTopic with a null id switches the customer topics; the next fetch shows this as
		// following.
		enable(true, "customerTopic", null, R.string.push_notification_are_enabled);
		top = fetch(null);
		assertEquals(true, top.services.get(2).get("subscribed"));
		// Entry 3 must stay unsubscribed, so the switch touched only the one service.
		assertEquals(false, top.services.get(3).get("subscribed"));
		assertEquals(Boolean.TRUE, top.following);

		enable(false, type, (String) police.get("id"), R.string.push_notification_are_disabled);
		assertEquals(false, fetch(null).services.get(2).get("subscribed"));
	}

	@Test
	public void aSubTreeListsItsServicesAndFailuresTellTheUser() throws Exception {
		Screen sub = fetch("10");
		assertNull("no customer topics below the top", sub.following);
		assertEquals("Innenstadt", sub.services.get(0).get("label"));
		assertEquals(2, sub.services.size());

		// An unknown tree id must yield no services and the general push error toast.
		Screen unknown = fetch("99");
		assertTrue(unknown.services.isEmpty());
		assertEquals(app.getString(R.string.error_push_notification), unknown.toast);

		BaseClass.init(app, "https://www.newsportal.example:1/", "", "", "", "https://www.newsportal.example:1/", 1);
		GlobalState.getInstance().setConnectionStatus(false);
		// With the base URL moved to port 1 and the app marked offline, the fetch must report the
		// offline message instead of any server result.
		assertEquals(app.getString(R.string.message_offline_start_dialog_news_app), fetch(null).toast);
	}
}
