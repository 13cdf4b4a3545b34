/*
 * Decides when to ask for a rating and how the prompt is shown, keeping its switches in
 * SharedPrefsController. check returns early while the reminder is disabled or already on screen,
 * and asks OnResumeCounter whether enough openings were counted; a screen that implements Callback
 * is kept in pending and asked to show the prompt itself, any other gets the Layouthandler dialog
 * from showAppRatePrompt at once.
 */
package de.pelsavia.framework.module.reminder;

import android.app.Activity;

import java.lang.ref.WeakReference;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;
import de.pelsavia.webapp.oon.R;

/**
 * Asks for a rating once the app was opened reminder.minimumOpenings times, until the user rates or
 * declines ("later" starts the count again).
 */
public class ReminderController {

	/** A screen that shows the prompt itself, when it is able to. */
	public interface Callback {
		void onShowAppRatePrompt();
	}

	/** The screen a due prompt was handed to, until the prompt shows. */
	private static WeakReference<Callback> pending = null;

	/** Counts this opening and, once enough came together, has the prompt shown. */
	public static void check(Activity activity) {
		if (isDisabled() || Layouthandler.isReminderShown()) {
			return;
		}
		if (OnResumeCounter.hasCounterReached(activity)) {
			Logger.getLogger(ReminderController.class).info("Zeige Bewertungs-Erinnerung");
			if (activity instanceof Callback) {
				// Kept weakly, so a pending screen that closes is not held in memory and
				// onActivityResult then finds nothing.
				pending = new WeakReference<>((Callback) activity);
				onActivityResult();
			} else {
				showAppRatePrompt(activity);
			}
		}
	}

	/** A screen is back in front: a due prompt that did not show yet is offered to it again. */
	public static void onActivityResult() {
		Callback callback = pending == null ? null : pending.get();
		if (callback != null) {
			callback.onShowAppRatePrompt();
		}
	}

	public static void showAppRatePrompt(Activity activity) {
		if (Layouthandler.isReminderShown()) {
			return;
		}
		// Clearing pending here stops onActivityResult from offering a prompt that is already
		// showing.
		pending = null;
		Layouthandler dialog = new Layouthandler(activity);
		dialog.setTitleAndMessage(activity.getString(R.string.reminder_title), activity.getString(R.string.reminder_message));
		dialog.createButtons(activity.getString(R.string.reminder_rate), activity.getString(R.string.reminder_later),
				activity.getString(R.string.reminder_no_thanks));
		dialog.showReminderDialog();
	}

	/** On (true) or off for good (false). */
	public static void toogleReminder(boolean enabled) {
		// Stored inverted: REMINDER_DISABLED is true when the reminder is off, which is what
		// isDisabled reads.
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.REMINDER_DISABLED, !enabled);
	}

	/** Whether the user asked to be reminded later. */
	public static void setRemindMeMode(boolean remindMe) {
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.REMINDER_REMIND_ME_MODE, remindMe);
	}

	private static boolean isDisabled() {
		return SharedPrefsController.getInstance().readBoolean(GlobalePrefs.REMINDER_DISABLED);
	}
}
