/*
 * Exercises e-paper auto-download. A push intent started on DownloadService must download the
 * issue and post a ready notification. A Downloader run of type epaperUpdate must replace a stored
 * issue unless that issue is the one currently being read. AutoDownloadDeactivator must remove the
 * device's issue subscription on the server. StoredIssue.site() runs before each test, and
 * StoredIssue.await waits for the background work. Shared preferences and the server carry state
 * from one step to the next.
 */
package de.pelsavia.framework.module.push.autodownload;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import backend.Backend;

import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.data.EpaperLoader;
import de.pelsavia.framework.module.ereader.data.StoredIssue;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import de.pelsavia.webapp.oon.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void site() throws Exception {
		StoredIssue.site();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private void push(String type, String epaperId) {
		Intent push = new Intent(app, DownloadService.class).putExtra("epaperId", epaperId).putExtra("type", type).putExtra("pushId", "90");
		// Starts the service the way the system would, with create and one start command using
		// startId 1. Its work then goes on by itself, which is why the checks use await.
		Robolectric.buildService(DownloadService.class, push).create().startCommand(0, 1);
	}

	@Test
	public void anEpaperPushDownloadsTheIssueAndNotifies() throws Exception {
		push("epaperDownload", "4711");
		// Exactly one posted notification is the sign that the download has finished.
		StoredIssue.await(() -> notifications().size() == 1);

		assertTrue(new EpaperLoader().isLocalAvailable(4711));
		Notification done = notifications().get(0);
		assertEquals("Stadtausgabe vom 02.05.2024 steht zum Lesen bereit.", shadowOf(done).getContentText());
		Intent opens = shadowOf(done.contentIntent).getSavedIntent();
		// The notification's intent carries the id under ePaperId, spelled differently from the
		// push's epaperId extra.
		assertEquals("4711", opens.getStringExtra("ePaperId"));
		assertEquals("epaperDownload", opens.getStringExtra("type"));
	}

	@Test
	public void anUpdateReplacesAStoredIssueButNotTheOneBeingRead() throws Exception {
		StoredIssue.download(4711);
		// Page 2 of the stored issue is deleted, so whether an update ran shows in that file
		// coming back.
		new EpaperDirFactory().getEpaperPdf(4711, 2).delete();
		// With 4711 marked as the current issue, the update must leave it alone: page 2 stays
		// missing and no notification is posted.
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.CURRENTEPAPER, "4711");
		new Downloader(app, 4711, "epaperUpdate").run();
		assertFalse(new EpaperDirFactory().getEpaperPdf(4711, 2).exists());
		assertTrue(notifications().isEmpty());

		// Once another issue is current, the same update must restore the issue and notify.
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.CURRENTEPAPER, "4712");
		new Downloader(app, 4711, "epaperUpdate").run();
		assertTrue(new EpaperLoader().isLocalAvailable(4711));
		assertEquals("Stadtausgabe vom 02.05.2024 wurde aktualisiert.", shadowOf(notifications().get(0)).getContentText());
	}

	@Test
	public void deactivatingUnsubscribesTheIssuesEdition() throws Exception {
		new AutoDownloadHelper().setRegistrationId("gcm-deactivate");
		new AutoDownloadHelper().saveVersionCodeInPref(BuildInfo.getVersionCode(app));
		Map<String, Object> abo = new HashMap<>();
		abo.put("os", "android");
		abo.put("token", "gcm-deactivate");
		abo.put("type", "epaper_issue");
		abo.put("conditions", Map.of("id", "1"));
		// Registers a token and the current version code, then subscribes that token directly on
		// the server to epaper_issue for edition id 1, so there is a subscription to remove.
		new HttpRequest().getJson("https://www.newsportal.example/_fWS/json/apnsphp_subscription/0/subscribe", abo);

		// Deactivating for issue 4711 is expected to find that issue's edition and unsubscribe
		// from it. The toast marks the end of the background work.
		new AutoDownloadDeactivator().deactivate(app, "4711");
		StoredIssue.await(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.auto_download_success_message_unsubscribe), ShadowToast.getTextOfLatestToast());
		// Without conditions, the search covers every issue subscription of the token, and none
		// may remain.
		abo.remove("conditions");
		JSONObject left = new HttpRequest().getJson("https://www.newsportal.example/_fWS/json/apnsphp_subscription/0/searchAndFetch", abo);
		assertEquals(0, left.getJSONObject("data").length());
	}
}
