/*
 * Drives the app's activities under Robolectric as one task. launch resolves the launcher intent
 * and opens it. runUntil then repeatedly idles the main looper, turns newly started intents and
 * finishing activities into stack changes through follow, and draws the front window. The stack
 * list is the shared state: its last controller is the front activity that top returns, and open
 * and follow pause, stop and resume around it in device order. Each new front activity goes to
 * onScreen, and connect is static, so it can switch the network between steps.
 */
package de.pelsavia.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the native app under Robolectric as the device would: boots the launcher named in the
 * manifest, keeps the main looper going while background work runs, and opens, brings to front and
 * closes the app's activities as they start and finish each other (a task's back stack). Intents for
 * other apps (browser, share, home screen) are kept in {@link #others}.
 */
public class NativeApp {

	/**
	 * launch throws unless the manifest's MAIN/LAUNCHER query for this package lists exactly this
	 * class.
	 */
	private static final String LAUNCHER = "de.pelsavia.framework.module.startup.StartUpActivity";

	/**
	 * Bottom first; the last entry is the front activity, and every other entry is stopped.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Consumer<Activity> onScreen;
	public final List<Intent> others = new ArrayList<>();
	/**
	 * Its pixels are never read; frame only needs some canvas to draw the window into.
	 */
	private final Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));

	/** @param onScreen told of each activity that comes to the front */
	public NativeApp(Consumer<Activity> onScreen) {
		this.onScreen = onScreen;
		// Each NativeApp starts with Wi-Fi connected, whatever an earlier one left set.
		connect(true);
	}

	/** The device's network: Wi-Fi (named, as a device's is), or none; the change is broadcast as the system does. */
	public static void connect(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = null;
		if (online) {
			wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
			// Sets the platform field that NetworkInfo.getTypeName reads, so code that checks the
			// name sees "WIFI".
			ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		}
		// A null active network is how offline is modelled.
		shadowOf(manager).setActiveNetworkInfo(wifi);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idled so receivers of the broadcast have run before connect returns.
		ShadowLooper.idleMainLooper();
	}

	/** Starts the launcher from the manifest, as the home screen does. */
	public NativeApp launch() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		if (found.stream().noneMatch(info -> info.activityInfo.name.equals(LAUNCHER))) {
			throw new IllegalStateException(LAUNCHER + " is no launcher in the manifest");
		}
		// setClassName keeps the action and category, so the launcher gets the same intent the
		// home screen would send.
		open(launcher.setClassName(app, LAUNCHER));
		return this;
	}

	public Activity top() {
		// null before launch, or once every activity has finished and been removed.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** Runs the app (main looper, a frame at a time) until done holds or the time is over; tells whether it holds. */
	public boolean runUntil(BooleanSupplier done, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Each round advances the looper clock by 16 ms, about one display frame, so posted
			// delays come due as the loop goes on.
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			follow();
			frame();
			// done is asked once more for the result, so a condition that becomes true just at the
			// timeout still counts.
			if (done.getAsBoolean() || System.currentTimeMillis() > end) {
				return done.getAsBoolean();
			}
			try {
				// The real sleep gives background threads wall-clock time, since idling the looper
				// only advances the simulated clock.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return done.getAsBoolean();
			}
		}
	}

	/** Runs the app until the front activity is of that class; returns it (null when it doesn't come). */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T runUntilFront(Class<T> type, long timeoutMillis) {
		// Compares exact classes, so a subclass of type does not count.
		return runUntil(() -> top() != null && top().getClass() == type, timeoutMillis) ? (T) top() : null;
	}

	/** The device's back key on the front activity. */
	public void back() {
		top().onBackPressed();
		// A condition that never holds just runs the app for about 100 ms of real time, so the
		// back press and any finish it causes take effect.
		runUntil(() -> false, 100);
	}

	/** The app goes to the background (home screen) for a while and comes back. */
	public void leaveAndReturn(Runnable whileAway) {
		// Only the front activity goes through pause, stop and restart; the ones below stay
		// stopped.
		ActivityController<? extends Activity> front = stack.get(stack.size() - 1);
		front.pause().stop();
		whileAway.run();
		front.restart().start().resume();
		runUntil(() -> false, 100);
	}

	/** Draws the front window as the screen does each frame (animations such as the drawer's advance on it). */
	private void frame() {
		View window = top() == null ? null : top().getWindow().getDecorView();
		// Skipped until the decor view has been laid out and has a width.
		if (window != null && window.getWidth() > 0) {
			window.draw(canvas);
		}
	}

	private void follow() {
		Application app = RuntimeEnvironment.getApplication();
		// Drains every intent started since the last round. Components in this package become
		// activities; everything else, including implicit intents with no component, goes to
		// others.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				open(next);
			} else {
				others.add(next);
			}
		}
		// A loop, because the activity exposed by a finished one may be finishing too. Each
		// removed activity is paused, stopped and destroyed, and the new top is restarted and
		// reported.
		while (!stack.isEmpty() && top().isFinishing()) {
			ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
			gone.pause().stop().destroy();
			if (!stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().start().resume();
				onScreen.accept(top());
			}
		}
	}

	private void open(Intent intent) {
		ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		ActivityController<? extends Activity> existing = null;
		// An existing instance is reused only with REORDER_TO_FRONT; otherwise every start builds
		// a new activity, even of a class already on the stack. When several match, the loop keeps
		// the last, which is the topmost.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
			for (ActivityController<? extends Activity> controller : stack) {
				if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
					existing = controller;
				}
			}
		}
		if (previous != null && previous != existing) {
			previous.pause();
		}
		// Already in front, it only gets onNewIntent, with no lifecycle change.
		if (existing != null && existing == previous) {
			existing.newIntent(intent);
		} else if (existing != null) {
			stack.remove(existing);
			stack.add(existing);
			// Moved to the top, then restarted from stopped. The intent is delivered before
			// resume, as the platform calls onNewIntent before onResume.
			existing.restart().start().newIntent(intent).resume();
		} else {
			Class<? extends Activity> type;
			try {
				type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
			// Only the first activity on the stack is the task root.
			shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
			stack.add(controller);
			// Runs create, start, postCreate and resume, and makes the window visible.
			controller.setup();
		}
		// previous is stopped only after the new front is resumed, in device order: pause A,
		// resume B, stop A. If it finished while starting the next one, it is also destroyed and
		// dropped from the stack.
		if (previous != null && previous != existing) {
			if (previous.get().isFinishing()) {
				stack.remove(previous);
				previous.stop().destroy();
			} else {
				previous.stop();
			}
		}
		onScreen.accept(top());
	}
}
