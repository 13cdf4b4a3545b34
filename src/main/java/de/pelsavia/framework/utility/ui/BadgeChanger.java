/*
 * Keeps a badge id in the shared preferences and, apart from it, a current id in a static field
 * that all instances share. saveId only stores an id; changeBadge copies the stored id into the
 * current one.
 */
package de.pelsavia.framework.utility.ui;

import android.content.Context;

import de.pelsavia.framework.utility.SharedPrefsController;

/**
 * The badge id: which badge is current (0 = the starting one). saveId stores an id, changeBadge makes the
 * stored one current, so a screen can read the id before another one replaces it and restore it later.
 */
public class BadgeChanger {

	private static int currentId = 0;

	public BadgeChanger(Context context) {
	}

	public BadgeChanger(Context context, int id) {
		this(context);
		saveId(id);
	}

	public static int getCurrentId() {
		return currentId;
	}

	public int getId() {
		String id = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.BADGE_CHANGER_ID);
		// The id is stored as text. Nothing stored gives 0, and text that is not a number makes
		// parseInt throw.
		return id == null ? 0 : Integer.parseInt(id);
	}

	public BadgeChanger saveId(int id) {
		SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.BADGE_CHANGER_ID, id);
		return this;
	}

	public void changeBadge() {
		currentId = getId();
	}
}
