/*
 * Maps integer codes to the app's activity classes in one static table, used both ways:
 * getActivity finds the class to start for a code, and getResultCode finds the code of a running
 * activity. check compares an intent's targetCode extra with the receiving activity's code, so an
 * activity can tell whether an intent was meant for it.
 */
package de.pelsavia.framework.utility;

import android.app.Activity;
import android.content.Intent;

import de.pelsavia.framework.module.bookmark.BookmarkActivity;
import de.pelsavia.framework.module.ereader.activity.EreaderActivity;
import de.pelsavia.framework.module.externalbrowser.ExternalBrowserActivity;
import de.pelsavia.framework.module.gallery.GalleryActivity;
import de.pelsavia.framework.module.mainbrowser.EpaPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.OverviewPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.push.view.PushServiceActivity;
import de.pelsavia.framework.module.settings.AutoDownloadSettingsActivity;
import de.pelsavia.framework.module.settings.BrochureSettingsActivity;
import de.pelsavia.framework.module.settings.HelpSettingsActivity;
import de.pelsavia.framework.module.settings.MainSettingsActivity;
import de.pelsavia.framework.module.settings.MenuActivity;
import de.pelsavia.framework.module.settings.SpaceSettingsActivity;
import de.pelsavia.framework.module.settings.WebViewActivity;
import de.pelsavia.framework.module.startup.StartUpActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * The codes that name the app's activities: startActivity takes a target code, and each started
 * activity gets its caller's code as startCode.
 */
public class ResultCode extends BasicClass {

	/**
	 * The table is static, so the instance only gives access to it.
	 */
	private static ResultCode instance = null;

	/** One line per code, added once the activity is in the build. */
	private static final Map<Integer, Class<? extends Activity>> ACTIVITIES = new HashMap<>();

	static {
		// The codes run from 2000 to 2022 with gaps: 2014 to 2018 and 2021 name no activity, so
		// getActivity gives null for them.
		ACTIVITIES.put(2000, MainBrowserActivity.class);
		ACTIVITIES.put(2001, MainSettingsActivity.class);
		ACTIVITIES.put(2002, ExternalBrowserActivity.class);
		ACTIVITIES.put(2003, EreaderActivity.class);
		ACTIVITIES.put(2004, BookmarkActivity.class);
		ACTIVITIES.put(2005, AutoDownloadSettingsActivity.class);
		ACTIVITIES.put(2006, HelpSettingsActivity.class);
		ACTIVITIES.put(2007, BrochureSettingsActivity.class);
		// BookmarkActivity has two codes, 2004 and 2008; getResultCode returns whichever one the
		// HashMap's iteration reaches first.
		ACTIVITIES.put(2008, BookmarkActivity.class);
		ACTIVITIES.put(2009, StartUpActivity.class);
		ACTIVITIES.put(2010, PushServiceActivity.class);
		ACTIVITIES.put(2011, OverviewPageBrowserActivity.class);
		ACTIVITIES.put(2012, EpaPageBrowserActivity.class);
		ACTIVITIES.put(2013, GalleryActivity.class);
		ACTIVITIES.put(2019, SpaceSettingsActivity.class);
		ACTIVITIES.put(2020, WebViewActivity.class);
		ACTIVITIES.put(2022, MenuActivity.class);
	}

	public static ResultCode getInstance() {
		if (instance == null) {
			instance = new ResultCode();
		}
		return instance;
	}

	/** @return the activity behind the code, null for a code that names none */
	public Class<? extends Activity> getActivity(int code) {
		return ACTIVITIES.get(code);
	}

	/** @return the activity's code, 0 for an activity without one (or none) */
	public int getResultCode(Activity activity) {
		if (activity != null) {
			for (Map.Entry<Integer, Class<? extends Activity>> entry : ACTIVITIES.entrySet()) {
				// The exact class is compared, so a subclass of a listed activity has no code.
				if (entry.getValue() == activity.getClass()) {
					return entry.getKey();
				}
			}
		}
		return 0;
	}

	/** @return true when the intent was sent to this activity (its targetCode is the activity's code) */
	public boolean check(Activity activity, Intent intent) {
		// With extras present but no targetCode, getInt gives 0, which equals the code of an
		// unlisted activity, so such an activity accepts the intent.
		return intent != null && intent.getExtras() != null
				&& intent.getExtras().getInt("targetCode") == getResultCode(activity);
	}

	public boolean isResultCodePresentInElements(int resultCode, int... elements) {
		// Linear search; no elements gives false.
		for (int element : elements) {
			if (element == resultCode) {
				return true;
			}
		}
		return false;
	}
}
