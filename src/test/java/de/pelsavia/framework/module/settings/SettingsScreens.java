/*
 * Static helpers that reach and tap the settings screens the way a user does. open goes through
 * the main screen's overflow menu, entries and titles read the list of whatever activity is in
 * front, and click taps an entry by its title. Every method reads app.top(), so it must be called
 * while a screen with the standard list id is in front.
 */
package de.pelsavia.framework.module.settings;

import android.preference.Preference;
import android.widget.ListView;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.start.NativeApp;
import de.pelsavia.webapp.oon.R;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Test helper: the settings screens as a user reaches and taps them (main screen → overflow → "Einstellungen"). */
public final class SettingsScreens {

	private SettingsScreens() {
	}

	public static MainSettingsActivity open(NativeApp app, MainBrowserActivity main) {
		main.findViewById(R.id.toolbar_more).performClick();
		// The condition is never true, so the app simply runs for 200 ms, giving the overflow list
		// time to appear.
		app.runUntil(() -> false, 200);
		ListView overflow = main.findViewById(R.id.list_overflow);
		// Position 2 of the overflow list is the settings entry; item view, position and id are
		// all taken from that index.
		overflow.performItemClick(overflow.getAdapter().getView(2, null, overflow), 2, 2);
		return app.runUntilFront(MainSettingsActivity.class, 5000);
	}

	/** The entries of the front settings screen's list. */
	public static List<Preference> entries(NativeApp app) {
		// android.R.id.list is the list id of preference screens, so this works for every settings
		// screen in front.
		ListView list = app.top().findViewById(android.R.id.list);
		List<Preference> entries = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			entries.add((Preference) list.getAdapter().getItem(i));
		}
		return entries;
	}

	public static List<String> titles(NativeApp app) {
		List<String> titles = new ArrayList<>();
		// String.valueOf turns a missing title into "null" instead of throwing.
		entries(app).forEach(entry -> titles.add(String.valueOf(entry.getTitle())));
		return titles;
	}

	/** A tap on the entry with that title in the front settings screen's list. */
	public static void click(NativeApp app, String title) {
		ListView list = app.top().findViewById(android.R.id.list);
		int i = titles(app).indexOf(title);
		// A missing title fails with the title itself as the message.
		assertTrue(title, i >= 0);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// After the tap the app runs for 200 ms so the click's work can start before the caller
		// checks anything.
		app.runUntil(() -> false, 200);
	}
}
