/*
 * Checks the rating reminder across repeated openings of the app. After the first launch the test
 * lowers the minimum-openings config to 3, then leaves and returns until the prompt appears. It
 * presses each of the prompt's three buttons in turn and checks the stored prefs and the intents
 * the app started. openUntilPrompt, prompt and press all work on the same NativeApp and on
 * Robolectric's record of shown dialogs. The three cases must run in this order, because each one
 * starts from the counter and flags the previous case left behind.
 */
package de.pelsavia.framework.module.reminder;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.Backend;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;
import de.pelsavia.start.LoadingWebView;
import de.pelsavia.start.NativeApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;

/** The rating reminder, checked in the main screen's resume tasks each time the app is opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadingWebView.class)
public class ReminderControllerTest {

	private final NativeApp app = new NativeApp(activity -> { });

	@BeforeClass public static void backend() throws Exception { Backend.start(); }

	@Test public void afterTheMinimumOpeningsThePromptShowsAndItsButtonsAct() throws Exception {
		assertNotNull(app.launch().runUntilFront(MainBrowserActivity.class, 20000)); // the first opening
		FcmsProperties properties = FcmsProperties.getInstance();
		// The threshold is changed on the live config, so it only affects openings after this
		// line.
		properties.setProperties(properties.toJson().put("reminder.minimumOpenings", 3));
		SharedPrefsController prefs = SharedPrefsController.getInstance();

		// later: counter and timer start again
		press(openUntilPrompt(2), DialogInterface.BUTTON_NEUTRAL);
		// The launch plus two returns made three openings. The neutral button restarts the counter
		// at "0", stores a new time and switches on remind-me mode.
		assertEquals("0", prefs.readValue(GlobalePrefs.REMINDER_OPENINGS));
		assertNotNull(prefs.readValue(GlobalePrefs.REMINDER_TIME));
		assertTrue(prefs.readBoolean(GlobalePrefs.REMINDER_REMIND_ME_MODE));

		// rate: the store page, and no prompt any more
		int others = app.others.size();
		// others was taken before the press, so index others is the first intent that the rate
		// button started.
		press(openUntilPrompt(3), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("market://details?id=de.pelsavia.webapp.oon", app.others.get(others).getDataString());
		// After rating, three further openings bring no prompt at all.
		assertNull(openUntilPrompt(3));

		// no thanks (on again, the openings still count): off as well, and nothing opens
		ReminderController.toogleReminder(true);
		// Once the reminder is switched back on, a single return already brings the prompt.
		press(openUntilPrompt(1), DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.readBoolean(GlobalePrefs.REMINDER_DISABLED));
		// The positive button starts no intent: the list grew only by the earlier store intent.
		assertEquals(others + 1, app.others.size());
	}

	/** The app is left and opened again that many times; the prompt comes with the last opening, not before. */
	private AlertDialog openUntilPrompt(int openings) {
		// The loop runs openings − 1 silent returns, each asserting that no prompt is shown. For
		// example, openings 3 gives two checked returns, and the third return's prompt is
		// returned.
		for (int i = 1; i < openings; i++) {
			app.leaveAndReturn(() -> { });
			assertNull(prompt());
		}
		app.leaveAndReturn(() -> { });
		return prompt();
	}

	/**
	 * Scans every dialog shown so far and keeps the last one with the prompt's title that is still
	 * showing, so prompts dismissed earlier are ignored. It returns null when none matches.
	 */
	private static AlertDialog prompt() {
		AlertDialog prompt = null;
		for (Object shown : ShadowDialog.getShownDialogs()) {
			// Only AlertDialogs are inspected, and their title view is found by the appcompat
			// alert title id.
			TextView title = shown instanceof AlertDialog ? ((AlertDialog) shown).findViewById(androidx.appcompat.R.id.alertTitle) : null;
			if (title != null && ((AlertDialog) shown).isShowing() && "Gefällt Ihnen die App?".equals(title.getText().toString())) {
				prompt = (AlertDialog) shown;
			}
		}
		return prompt;
	}

	private void press(AlertDialog dialog, int button) {
		// dialog must not be null here; a missing prompt fails with an exception instead of an
		// assertion.
		dialog.getButton(button).performClick();
		// The condition is never true, so this simply runs the app for 100 ms so that the button's
		// work finishes before the prefs are read.
		app.runUntil(() -> false, 100);
	}
}
