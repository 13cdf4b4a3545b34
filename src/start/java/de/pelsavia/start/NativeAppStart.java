/*
 * A single Robolectric test starts the backend and launches the app through NativeApp. It waits up
 * to 30 s for MainBrowserActivity, up to 10 s for the side menu to get entries, and one more
 * second for late work. Every activity that comes to the front is printed and drawn into a PNG
 * under target, numbered by the screens counter. main runs the test through JUnitCore, so it can
 * be started as a plain program.
 */
package de.pelsavia.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import backend.Backend;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.webapp.oon.R;

/**
 * The native app's start (README): boots the launcher (StartUpActivity) from the manifest under
 * Robolectric with the backend replacement running; the splash fetches the config and hands over to
 * the main screen, which loads the site's start page and its menus. Each screen reached is printed
 * (activity and title) and saved as target/native-app-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w411dp-h820dp", shadows = LoadingWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NativeAppStart {

	/**
	 * Incremented before each save, so files are numbered from 1. A window with no size yet gets
	 * neither a file nor a number.
	 */
	private int screens = 0;

	public static void main(String[] args) {
		List<Failure> failures = JUnitCore.runClasses(NativeAppStart.class).getFailures();
		for (Failure failure : failures) {
			System.err.println(failure.getTrace());
		}
		// Exits with 1 on any failure, after every trace has been printed.
		System.exit(failures.isEmpty() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		Backend.start();
		NativeApp app = new NativeApp(activity -> {
			System.out.println("screen: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
			save(activity);
		}).launch();
		MainBrowserActivity main = app.runUntilFront(MainBrowserActivity.class, 30000);
		if (main == null) {
			throw new IllegalStateException("the main screen did not come; front: " + app.top());
		}
		ListView menu = main.findViewById(R.id.list_sideways);
		app.runUntil(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0, 10000);
		// Never true, so this just runs the app for another second and late page loads show up in
		// the output.
		app.runUntil(() -> false, 1000);
		System.out.println("pages loaded: " + LoadingWebView.pages + ", side menu entries: " + menu.getAdapter().getCount());
		save(main);
	}

	private void save(Activity activity) {
		try {
			View window = activity.getWindow().getDecorView();
			// An activity reported before layout has a zero-width window, and createBitmap rejects
			// a width of 0, so it is skipped.
			if (window.getWidth() == 0) {
				return;
			}
			Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(bitmap));
			File file = new File("target", "native-app-" + (++screens) + ".png");
			// The target directory must already exist, because FileOutputStream does not create
			// it.
			try (OutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("window saved as " + file);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
