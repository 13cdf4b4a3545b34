/*
 * Writes the current time in ms as text under REMINDER_TIME, as the moment the reminder counts
 * from.
 */
package de.pelsavia.framework.module.reminder;

import de.pelsavia.framework.utility.SharedPrefsController;

/**
 * Keeps the time (ms) from which the reminder counts again, under REMINDER_TIME.
 */
public class Timer {

	protected static void setTime() {
		SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.REMINDER_TIME,
				String.valueOf(System.currentTimeMillis()));
	}
}
