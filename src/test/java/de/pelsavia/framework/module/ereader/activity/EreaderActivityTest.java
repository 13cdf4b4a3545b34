/*
 * Drives the e-reader the way the running program reaches it, under Robolectric: NativeApp
 * launches the app, the main screen's WebView bridge is called with openEpaper, and the test waits
 * until the reader activity is on top with its page drawn. The helpers open, reader, go, tap, menu
 * and search wrap the user's actions, and after each one the app runs for a while so that
 * background downloads, renderings and delayed main-looper posts can finish. reader(int) sets the
 * reader and flip fields, every helper relies on them, and close() uses them after each test. The
 * backend is started once for the class, and its request log lets a test check which downloads
 * happened.
 */
package de.pelsavia.framework.module.ereader.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.data.StoredIssue;
import de.pelsavia.framework.module.ereader.nativeApi.PageView;
import de.pelsavia.framework.module.ereader.ui.EreaderFlipController;
import de.pelsavia.framework.module.ereader.ui.MainEreaderLayer;
import de.pelsavia.framework.module.mainbrowser.navigation.ListView;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadHelper;
import de.pelsavia.framework.module.settings.BrochureSettingsActivity;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;
import de.pelsavia.webapp.oon.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reader as the program reaches it: start, main screen, the site's page calling the bridge's openEpaper. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class EreaderActivityTest {

	/**
	 * One NativeApp per test instance, and its launch, runUntil and top drive every wait and
	 * activity lookup below.
	 */
	public final NativeApp app = new NativeApp(activity -> { });
	private MainBrowserActivity main;
	/**
	 * Stays null until a test reaches reader(int), and close() relies on that to skip tests that
	 * never opened the reader.
	 */
	public EreaderActivity reader;
	public EreaderFlipController flip;

	@BeforeClass
	public static void backend() throws Exception {
		// Started once for all tests of the class, and Backend.requests() later lists what the app
		// asked it for.
		Backend.start();
	}

	/** The reader is left as the user leaves it, which stops its renderings and downloads. */
	@After
	public void close() {
		// This is skipped when no reader came up or when the test already finished it from the
		// drawer, and the 200 ms run lets the finish complete before the next test starts.
		if (reader != null && !reader.isFinishing()) {
			reader.getBackToParentActivity("");
			app.runUntil(() -> false, 200);
		}
	}

	private void await(Callable<Boolean> done) throws Exception {
		await(app, done);
	}

	/** Waits (the app running) up to 40 s for the condition and asserts it. */
	public static void await(NativeApp app, Callable<Boolean> done) throws Exception {
		// runUntil gives up after 40000 ms without failing, so the assertTrue after it is what
		// fails a test whose condition never held. Checked exceptions from the condition are
		// wrapped because the lambda handed to runUntil cannot throw them.
		app.runUntil(() -> {
			try {
				return done.call();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}, 40000);
		assertTrue(done.call());
	}

	/** The bridge that the main screen's page calls. */
	public static MainBrowserJavaScriptInterface bridge(MainBrowserActivity main) {
		// Reads the object registered under the JavaScript name "Android" through Robolectric's
		// WebView shadow, so a test calls exactly what the page would call.
		return (MainBrowserJavaScriptInterface) shadowOf((WebView) main.findViewById(R.id.mainWebView)).getJavascriptInterface("Android");
	}

	/** Starts the app and lets the main screen's page call openEpaper("4711", page). */
	private void openFromTheSite(int page) throws Exception {
		// The main screen must be in front, within 20 s, before the bridge exists on its WebView.
		main = app.launch().runUntilFront(MainBrowserActivity.class, 20000);
		bridge(main).openEpaper("4711", page);
	}

	/** The reader at the front, its issue open at the page and rendered. */
	public void reader(int page) throws Exception {
		// Waiting happens in two stages: first the activity switch, and only then the controller,
		// because flip is taken from the reader that has just come up. Rendering is checked by
		// pixels, not by page number alone.
		await(() -> app.top() instanceof EreaderActivity);
		reader = (EreaderActivity) app.top();
		flip = reader.getEreaderController();
		await(() -> flip.getEcontroller() != null && flip.getCurrentPage() == page && rendered());
	}

	/** The reader opened straight away: the user turned the auto-download notice off and takes the edition's brochures always. */
	public void open(int page) throws Exception {
		// Preferences are set up before the two settings below are written, so the settings are
		// already there when the bridge call opens the reader.
		SharedPrefsController.init(org.robolectric.RuntimeEnvironment.getApplication());
		new AutoDownloadHelper().setDialogSufferedByUser(false);
		BrochureSettingsActivity.setBrochure(1, true);
		openFromTheSite(page);
		reader(page);
	}

	private MainEreaderLayer layer() {
		return flip.getMainEreaderLayer();
	}

	/** The page shows its rendered image: white below the text, where the thumbnails are dark blue (4711) or orange (4712). */
	private boolean rendered() {
		// Returns false until the page view exists and is laid out, because a zero width would
		// make Bitmap.createBitmap throw.
		PageView page = layer() == null ? null : layer().getCurrentPageView();
		if (page == null || page.getWidth() == 0) {
			return false;
		}
		// The view is drawn into its own bitmap, and one probe pixel at half the width and 40% of
		// the height is read: for a 1080x1920 view that is pixel (540, 768).
		Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shown));
		return shown.getPixel(page.getWidth() / 2, page.getHeight() * 4 / 10) == Color.WHITE;
	}

	private void go(String view, int id) throws Exception {
		// Visibility is asserted first because performClick would still run the listener of a
		// hidden flip area, and the test would then pass for a button the user cannot see.
		assertEquals(view + " shows", View.VISIBLE, reader.findViewById(id).getVisibility());
		reader.findViewById(id).performClick();
		// Idling the main looper 100 ms runs the slider's layout, which is posted 50 ms later, and
		// the app then runs another 100 ms for the page change.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the slider lays itself out 50 ms later
		app.runUntil(() -> false, 100);
	}

	private void tap(long at) {
		View layer = layer();
		// A down and an up 40 ms apart at (100, 100) make one tap. Event times come from the
		// caller, so doubleTap can place two taps in sequence.
		layer.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 100, 100, 0));
		layer.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_UP, 100, 100, 0));
	}

	private void doubleTap() throws Exception {
		// The second tap begins 120 ms after the first, close enough that the layer treats the
		// pair as a double tap, as the zoom assertions in the test expect.
		long now = SystemClock.uptimeMillis();
		tap(now);
		tap(now + 120);
		await(() -> true);
	}

	/** Opens the drawer from the action bar and clicks the entry with the text. */
	public void menu(int entry) throws Exception {
		// The drawer is opened from the action bar first, because the list is then looked up as
		// the last child of the navigation wrapper.
		reader.clickOnActionbarItem(reader.findViewById(R.id.navi_Container));
		await(() -> true);
		// The resource text contains the placeholder final_name_epaper, which is replaced by that
		// string resource's value so it matches the text the row shows.
		String text = reader.getString(entry).replace("final_name_epaper", reader.getString(R.string.final_name_epaper));
		ViewGroup wrapper = reader.findViewById(R.id.navigationWrapper);
		ListView list = (ListView) wrapper.getChildAt(wrapper.getChildCount() - 1);
		// Rows are built afresh from the adapter with no recycled view, so entries outside the
		// visible part of the list are found too. The first row whose text matches is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.text_tab_epaper)).getText().toString().equals(text)) {
				(row.findViewById(100100) != null ? row.findViewById(100100) : row).performClick();
				await(() -> true);
				return;
			}
		}
		// Reached only when no row shows the text, and the message names the text that was looked
		// for.
		throw new AssertionError("no entry " + text);
	}

	private void search(String text) throws Exception {
		menu(R.string.suche);
		// The drawer's search entry opens an AlertDialog, and the latest one recorded by the
		// shadow is taken as the search dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.userInput)).setText(text);
		// The query is submitted with the dialog's negative button, which is what starts the
		// search the test then checks.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		await(() -> true);
	}

	@Test
	public void theSitesBridgeOpensTheIssueRenderedThenFlipZoomAndTheSlider() throws Exception {
		open(1);
		// The dialog wrapper is hidden, so the reader opened without any dialog in the way.
		assertEquals(View.GONE, reader.findViewById(R.id.fragment_dialog_wrapper).getVisibility());
		// Page 3 arrives in the background after the reader opens. The wait also requires the
		// controller's page descriptor to point at the file on disk, which shows the controller
		// now uses the stored PDF.
		await(() -> new EpaperDirFactory().getEpaperPdf(4711, 3).exists()
				&& flip.getPageDescriptor(3).getUri().equals(new EpaperDirFactory().getEpaperPdf(4711, 3).getAbsolutePath()));
		// On page 1 the left flip area is invisible, not gone, so there is no way back yet.
		assertEquals("no way back from page 1", View.INVISIBLE, reader.findViewById(R.id.leftFlipArea).getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.rightFlipArea).getVisibility());

		go("next", R.id.rightFlipArea);
		// Flipping forward must both set page 2 and draw it. Flipping back is checked by number
		// only, after the 100 ms that go runs the app.
		await(() -> flip.getCurrentPage() == 2 && rendered());
		go("previous", R.id.leftFlipArea);
		assertEquals(1, flip.getCurrentPage());

		doubleTap();
		// The first double tap zooms in past 1. The second must return to exactly 1, because the
		// delta is 0.
		assertTrue(layer().getZoom() > 1f);
		doubleTap();
		assertEquals(1f, layer().getZoom(), 0f);

		go("slider button", R.id.closeButton);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.scroller).getVisibility());
		// The third thumbnail is child index 2 of the gallery, and the click goes to its last
		// child.
		ViewGroup thumbnail3 = (ViewGroup) ((ViewGroup) reader.findViewById(R.id.slider_gallery)).getChildAt(2);
		thumbnail3.getChildAt(thumbnail3.getChildCount() - 1).performClick();
		await(() -> flip.getCurrentPage() == 3 && rendered());
		// Choosing a thumbnail also hides the slider again.
		assertEquals(View.GONE, reader.findViewById(R.id.scroller).getVisibility());
		assertEquals("a way back from the last page", View.VISIBLE, reader.findViewById(R.id.leftFlipArea).getVisibility());
	}

	@Test
	public void theDrawersIndexSearchReadingAidAndClose() throws Exception {
		open(1);
		menu(R.string.index_anzeigen);
		// The index overlay is found by its tag, and its third entry (index 2) leads to page 2.
		// The overlay must be removed after the jump.
		ViewGroup index = (ViewGroup) ((ViewGroup) flip.findViewWithTag(reader.getString(R.string.index))).getChildAt(0);
		index.getChildAt(2).performClick();
		await(() -> flip.getCurrentPage() == 2 && flip.findViewWithTag(reader.getString(R.string.index)) == null);

		// While disconnected, the search only shows the offline toast.
		NativeApp.connect(false);
		search("Hafenfest");
		assertEquals(reader.getString(R.string.search_offline), ShadowToast.getTextOfLatestToast());
		NativeApp.connect(true);
		flip.moveToThisPage(2, 1);
		search("Hafenfest");
		// The results WebView is the overlay's second child, and it must have loaded the site's
		// search address with the query.
		WebView results = (WebView) ((ViewGroup) flip.findViewWithTag(reader.getString(R.string.overlay))).getChildAt(1);
		assertEquals("https://www.newsportal.example/suche/?q=Hafenfest", shadowOf(results).getLastLoadedUrl());
		// An article link is handed to the WebView client as if the user clicked it. Media 5002
		// belongs to page 2 (see EpaperLoaderTest), so the reader stays on page 2, draws the hits
		// and closes the overlay.
		shadowOf(results).getWebViewClient().shouldOverrideUrlLoading(results, "https://www.newsportal.example/hafen/epa4711,5002.html");
		await(() -> flip.getCurrentPage() == 2 && rendered() && highlighted());
		assertNull(flip.findViewWithTag(reader.getString(R.string.overlay)));

		// A single tap on the page opens the reading aid as an overlay. Its second child holds a
		// WebView with the page's article, and its first child closes it.
		tap(SystemClock.uptimeMillis());
		await(() -> flip.findViewWithTag(reader.getString(R.string.overlay)) != null);
		ViewGroup aid = (ViewGroup) ((ViewGroup) flip.findViewWithTag(reader.getString(R.string.overlay))).getChildAt(0);
		WebView article = (WebView) ((ViewGroup) aid.getChildAt(1)).getChildAt(0);
		assertEquals("the reading aid shows the page's article", "https://www.newsportal.example/epa4711,5002", shadowOf(article).getLastLoadedUrl());
		aid.getChildAt(0).performClick();
		assertNull(flip.findViewWithTag(reader.getString(R.string.overlay)));

		// The interactive-layer entry turns the preference off, and it is stored as the string
		// "false".
		menu(R.string.interactiveLayer_epaper);
		assertEquals("false", SharedPrefsController.getInstance().readValue(GlobalePrefs.EPAPER_INTERACTIVE_LAYER));

		// Closing from the drawer brings the same main activity back to the top and finishes the
		// reader, so close() skips it afterwards.
		menu(R.string.eReaderSchliessen);
		await(() -> app.top() == main);
		assertTrue(reader.isFinishing());

		// another issue after the close: its page is downloaded and rendered
		bridge(main).openEpaper("4712", 1);
		reader(1);
	}

	/** Search hits are drawn in the highlight colour. */
	private boolean highlighted() {
		// Scans only the top quarter of the view for a yellowish pixel: red and green above 200
		// with blue below 180. (255,255,0) counts, while white (255,255,255) and the dark text do
		// not.
		PageView page = layer().getCurrentPageView();
		Bitmap shown = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
		page.draw(new Canvas(shown));
		for (int y = 0; y < shown.getHeight() / 4; y++) {
			for (int x = 0; x < shown.getWidth(); x++) {
				int pixel = shown.getPixel(x, y);
				if (Color.red(pixel) > 200 && Color.green(pixel) > 200 && Color.blue(pixel) < 180) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void anIssueOnDiskOpensWithoutDialogsOrDownloads() throws Exception {
		// The issue is stored on disk before the bridge call, and both the request count and the
		// latest dialog are noted beforehand.
		main = app.launch().runUntilFront(MainBrowserActivity.class, 20000);
		StoredIssue.download(4711);
		int before = Backend.requests().size();
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		bridge(main).openEpaper("4711", 2);
		reader(2);
		// The latest dialog is unchanged, and no request made after the call mentions the issue
		// id.
		assertEquals("no dialog on the way", shown, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(Backend.requests().subList(before, Backend.requests().size()).toString().contains("4711"));
	}
}
