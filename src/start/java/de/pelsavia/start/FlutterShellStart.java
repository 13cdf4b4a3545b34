/*
 * Runs the Flutter shell's launcher activity inside a Robolectric test, drives its platform code
 * through method channels as the Dart side would, waits for an ad view event and saves the drawn
 * window as a PNG. The steps run in a fixed order: backend, activity, channel calls, then the ad
 * view and its event stream. Every wait pumps the main looper through runUntil, since answers and
 * events may arrive only once the looper runs.
 */
package de.pelsavia.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import backend.Backend;
import com.ryanheise.audioservice.AudioServiceFragmentActivity;
import de.pelsavia.webapp.oon.plugins.ChartBeatMethodCallHandler;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

/**
 * The Flutter shell's start (README): boots the shell's launcher activity from the manifest under
 * Robolectric with the backend replacement running, prints its screen (the shell has one), plays
 * the Dart side's short example through the engine's channels (ChartBeat, initAdService, one ad
 * view and its events) and saves the window as target/flutter-shell.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlutterShellStart {

	/**
	 * Must match the class name of a launcher activity in the manifest, or start fails at the
	 * lookup.
	 */
	private static final String SHELL = "de.pelsavia.webapp.oon.MainActivity";
	private static final String AD_VIEW = "adition_nextgen_adsdk_adview";

	public static void main(String[] args) {
		// Runs this class as a JUnit test from a plain main, prints each failure's stack trace,
		// and exits with 0 only when every test passed.
		List<Failure> failures = JUnitCore.runClasses(FlutterShellStart.class).getFailures();
		for (Failure failure : failures) {
			System.err.println(failure.getTrace());
		}
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Backend.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// Looks the shell up among the manifest's launcher activities, so a manifest without that
		// launcher entry fails here with a clear message.
		ResolveInfo shell = app.getPackageManager().queryIntentActivities(launcher, 0).stream()
				.filter(info -> info.activityInfo.name.equals(SHELL)).findFirst()
				.orElseThrow(() -> new IllegalStateException(SHELL + " is no launcher in the manifest"));
		// asSubclass throws ClassCastException if the shell is not an
		// AudioServiceFragmentActivity, whose getFlutterEngine the test relies on.
		Class<? extends AudioServiceFragmentActivity> type =
				Class.forName(shell.activityInfo.name).asSubclass(AudioServiceFragmentActivity.class);
		// setup takes the activity through create, start, post-create, resume and visible.
		AudioServiceFragmentActivity activity =
				Robolectric.buildActivity(type, launcher.setClassName(app, SHELL)).setup().get();
		System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");

		// The Dart side: ChartBeat, the ad SDK, one ad view.
		FlutterEngine engine = activity.getFlutterEngine();
		BinaryMessenger dart = engine.getDartExecutor().getDartMessenger();
		MethodChannel chartBeat = new MethodChannel(dart, ChartBeatMethodCallHandler.CHARTBEAT_CHANNEL);
		// Each call waits up to 10 s for its answer and prints it before the next one starts, so
		// the calls run strictly in this order.
		call(chartBeat, "setupTracker", map("accountId", 54321, "siteId", "newsportal.example"));
		call(chartBeat, "trackView", map("viewId", "/start", "title", "Start"));
		call(new MethodChannel(dart, "adition_nextgen_adsdk"), "initAdService", map("networkId", "1234"));

		// The view id names its event channel, here adition_nextgen_adsdk_viewevents_1, and must
		// equal the id given to createView.
		int viewId = 1;
		String events = "adition_nextgen_adsdk_viewevents_" + viewId;
		List<Object> received = new ArrayList<>();
		// Registered before the view exists and before listen, so no early event is missed. Every
		// event lands in received, which ends the wait below.
		dart.setMessageHandler(events, (message, reply) -> {
			Object event = ((List<?>) message).get(0);
			received.add(event);
			System.out.println("ad view " + viewId + " event: " + event);
		});
		// The ad view's creation arguments: a content id, no profiles and no keywords.
		Map<String, Object> params = map("contentId", "4810", "profiles", new HashMap<String, String>(), "keywords", new ArrayList<String>());
		PlatformView view = engine.getPlatformViewRegistry().createView(activity, AD_VIEW, viewId, params);
		// Laid over the whole window, so the ad view is in the saved picture.
		activity.addContentView(view.getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		call(new MethodChannel(dart, events), "listen", null);
		// Waits up to 20 s for the first event. The fixed 500 ms that follow let further frames
		// run before the window is drawn into the file.
		runUntil(() -> !received.isEmpty(), 20000);
		runUntil(() -> false, 500);
		save(activity, "flutter-shell");
	}

	/**
	 * Builds a map from key, value, key, value and so on. Keys must be strings, an odd count
	 * throws, and a repeated key keeps its last value.
	 */
	private static Map<String, Object> map(Object... pairs) {
		Map<String, Object> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** Calls method as the Dart side does and prints its answer once it comes. */
	private static void call(MethodChannel channel, String method, Object arguments) {
		// Set by whichever callback answers. If none answers within 10 s it stays null, and the
		// line prints as, for example, "setupTracker -> null".
		AtomicReference<String> answer = new AtomicReference<>();
		channel.invokeMethod(method, arguments, new MethodChannel.Result() {
			@Override
			public void success(Object result) {
				answer.set("success " + result);
			}

			@Override
			public void error(String errorCode, String errorMessage, Object errorDetails) {
				answer.set("error " + errorCode + ": " + errorMessage);
			}

			@Override
			public void notImplemented() {
				answer.set("not implemented");
			}
		});
		runUntil(() -> answer.get() != null, 10000);
		System.out.println(method + " -> " + answer.get());
	}

	/** Keeps the main looper running, a frame at a time, while background work goes on. */
	private static void runUntil(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		// Each round runs the main looper's tasks for the next 16 ms of its clock, about one
		// frame. It then sleeps 10 ms of real time so that other threads can post work.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set and stops waiting.
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View window = activity.getWindow().getDecorView();
		// The decor view must already be laid out, since a zero width or height makes createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// Relative to the working directory. The target directory must exist, or FileOutputStream
		// throws.
		File file = new File("target", name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("window saved as " + file);
	}
}
