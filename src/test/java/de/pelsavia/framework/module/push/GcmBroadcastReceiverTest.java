/*
 * Sends two push messages as RECEIVE broadcasts to the app's package and checks how they are
 * handled by their type extra. An epaperDownload message must start DownloadService with its issue
 * id, and a breakingNews message must post exactly one notification. The notification's pending
 * intent is then fired. The test follows the app it starts until the main screen loads the article
 * and the backend has logged the opening for the pushId.
 */
package de.pelsavia.framework.module.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.push.autodownload.DownloadService;
import de.pelsavia.framework.module.startup.StartUpActivity;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class GcmBroadcastReceiverTest {

	private static Intent message(String type) {
		// Builds the shape both messages share; the pushId 4711 is the id the opening is later
		// counted under.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("de.pelsavia.webapp.oon")
				.setPackage("de.pelsavia.webapp.oon").putExtra("type", type).putExtra("pushId", "4711");
	}

	@Test
	public void aBreakingNewsMessageOpensItsArticleAndAnEpaperMessageStartsTheDownload() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		BaseClass.init(app, "https://www.newsportal.example/", "", "", "", "https://www.newsportal.example/", 1);

		app.sendBroadcast(message("breakingNews").putExtra("shortUrl", "lokales/brand").putExtra("notice", "Brand in der Altstadt"));
		app.sendBroadcast(message("epaperDownload").putExtra("epaperId", "815"));
		// Idling the main looper delivers both broadcasts before any check runs.
		shadowOf(Looper.getMainLooper()).idle();

		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("815", download.getStringExtra("epaperId"));

		List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// Only the breaking news may yield a notification; the e-paper message only starts the
		// service.
		assertEquals(1, posted.size());
		assertEquals("Brand in der Altstadt", shadowOf(posted.get(0)).getContentText());
		// The notification leads to the start screen rather than the main screen; the app's start
		// path then moves on to the main screen.
		assertEquals(StartUpActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		// tapped, the notification starts the app, whose main screen shows the article
		NativeApp device = new NativeApp(activity -> { });
		posted.get(0).contentIntent.send();
		device.runUntilFront(MainBrowserActivity.class, 20000);
		// The shortUrl lokales/brand must be resolved against the site address into the full
		// article address.
		assertTrue(device.runUntil(() -> LoadingWebView.pages.contains("https://www.newsportal.example/lokales/brand"), 10000));
		// One more second lets the counting request reach the backend before its log is read.
		device.runUntil(() -> false, 1000);
		assertTrue("the opening is counted", Backend.requests().stream().anyMatch(r -> r.contains("push_counting/4711/opened")));
	}
}
