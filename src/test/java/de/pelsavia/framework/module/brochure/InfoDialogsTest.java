package de.pelsavia.framework.module.brochure;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Switch;

import backend.Backend;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadHelper;
import de.pelsavia.framework.module.push.breakingnews.PushNotificationTest;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;
import de.pelsavia.webapp.oon.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static de.pelsavia.framework.module.ereader.activity.EreaderActivityTest.await;
import static de.pelsavia.framework.module.ereader.activity.EreaderActivityTest.bridge;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogs the site's bridge (openEpaper) shows before the reader: the device has Play services, so
 * the auto-download can subscribe. The reader itself is not run here (EreaderActivityTest runs it): the
 * test ends with the reader's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoadingWebView.class, PushNotificationTest.PlayServicesInstalled.class}, instrumentedPackages = "com.google.android.gms.common")
public class InfoDialogsTest {

	private final NativeApp app = new NativeApp(activity -> { });
	private MainBrowserActivity main;

	@BeforeClass
	public static void backend() throws Exception {
		Backend.start();
	}

	/** The dialog showing a view with the id. */
	private AlertDialog showing(int id) throws Exception {
		await(app, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing() && ShadowAlertDialog.getLatestAlertDialog().findViewById(id) != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The device's auto-download subscriptions on the server. */
	private int abos() throws Exception {
		Map<String, Object> device = new HashMap<>();
		device.put("os", "android");
		device.put("token", new AutoDownloadHelper().getRegistrationId(main));
		device.put("type", "epaper_issue");
		JSONObject answer = new HttpRequest().getJson("https://www.newsportal.example/_fWS/json/apnsphp_subscription/0/searchAndFetch", device);
		return answer.has("data") ? answer.getJSONObject("data").length() : 0;
	}

	/** The brochure dialog's waiting dialog goes when the config can't be had, and no dialog follows. */
	@Test
	public void aMissingConfigEndsTheOpening() throws Exception {
		main = app.launch().runUntilFront(MainBrowserActivity.class, 20000);
		bridge(main).openEpaper("4710", 1);
		Dialog waiting = ShadowDialog.getLatestDialog();
		await(app, () -> !waiting.isShowing());
		assertEquals(waiting, ShadowDialog.getLatestDialog());
	}

	@Test
	public void chosenBrochuresGoOnToTheAutoDownloadDialogWhoseSwitchSubscribesTheEditionThenTheReaderStarts() throws Exception {
		main = app.launch().runUntilFront(MainBrowserActivity.class, 20000);
		bridge(main).openEpaper("4711", 1);
		AlertDialog brochures = showing(R.id.brochure_info_dialog_download_button);
		await(app, () -> ((ViewGroup) brochures.findViewById(R.id.brochure_content_wrapper)).getChildCount() == 1);
		((Switch) brochures.findViewById(R.id.brochure_element_infos_toogle)).setChecked(true);
		brochures.findViewById(R.id.brochure_info_dialog_download_button).performClick();

		AlertDialog autoDownload = showing(R.id.auto_download_info_dialog_switch_downloader);
		Switch downloader = (Switch) autoDownload.findViewById(R.id.auto_download_info_dialog_switch_downloader);
		downloader.setChecked(true);
		await(app, () -> abos() == 1);
		downloader.setChecked(false);
		await(app, () -> abos() == 0);

		autoDownload.findViewById(R.id.auto_download_info_dialog_download_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(2003, reader.getIntExtra("targetCode", 0));
		assertEquals("4711", reader.getStringExtra("ePaperId"));
		assertEquals("1", reader.getStringExtra("ePaperPage"));
		assertEquals("4712", reader.getStringExtra("brochures"));
	}
}
