/*
 * Wraps Android SharedPreferences in a process-wide singleton that spreads data over three
 * preference files named by PrefsName. init must run with a Context before getInstance is used,
 * because getInstance returns null until then. Global settings are keyed by enum constant name,
 * ePaper paths by the decimal text of an int timestamp, and full-PDF file names by a
 * caller-supplied string. Most writes use commit and return whether the write succeeded. remove
 * and setFullPdfFileName use apply and return nothing.
 */
package de.pelsavia.framework.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SharedPrefsController extends BasicClass
{
	/**
	 * Set only by init; a second init call replaces the instance and its Context.
	 */
	private static SharedPrefsController instance;
	private        Context               context;

	/**
	 * The constant names are used as preference file names, so renaming one points the code at a
	 * new, empty file.
	 */
	public enum PrefsName
	{
		GLOBALE, EPAPER_PATHS, FULL_PDF_FILE_NAMES
	}

	/**
	 * HIER STEHEN GLOBALE PREFS DRIN. FÜR DIE BEN. GRUPPEN GIBT ES EIGENE ENUMS ALS SUBKLASSEN DIESER KLASSE
	 */
	public enum GlobalePrefs
	{
		/**
		 * The stored keys are the constant names, so renaming a constant leaves its stored value
		 * unreachable.
		 */
		TIME_ONPAUSE,
		DATA_TRACKING,
		REMINDER_DISABLED,
		REMINDER_VERSIONCODE,
		REMINDER_TIME,
		REMINDER_OPENINGS,
		REMINDER_REMIND_ME_MODE,
		EPAPER_INTERACTIVE_LAYER,
		SETTINGS_AUTO_DOWNLAD_WLAN,
		SETTINGS_AUTO_DOWNLAD_SHOWDIALOG,
		COOKIE_COUNTER,
		COOKIE_VERSION,
		EPAPER_BOOKMARK_SYNCTIME,
		EPAPER_BOOKMARK_SYNC_ALLOWANCE,
		SETTINGS_EPAPER_UPDATE_USER_STATE,
		CURRENTEPAPER,
		BIB_OFFLINE_CACHING,
		CURRENTEPAPER_DATA,
		CONFIG_TIMESTAMP,
		EPAPER_INTERACTIVE_LAYER_APP_VERSIONCODE,
		BASE_URL,
		BADGE_CHANGER_ID,
		PUSH_NOTIFICATION_REGID,
		PUSH_NOTIFICATION_AUTO_DOWNLOAD_REGID,
		PUSH_NOTIFICATION_ALLOWED_BY_USER,
		PUSH_NOTIFICATION_VERSION,
	}

	/**
	 * Through the Enum overloads these names are stored in the same GLOBALE file as GlobalePrefs,
	 * so a name must not clash with a constant there.
	 */
	public enum Fcm
	{
		PUSH_TOKEN,
		AUTO_DOWNLOAD_TOKEN,
		HAS_PUSH_DIALOG__BEEN_SHOWN,
		PUSH_DIALOG_VERSION,
		UNCONSUMEND_TEST_PURCHASES
	}

	private SharedPrefsController(Context c)
	{
		this.context = c;
	}

	public static void init(Context c)
	{
		instance = new SharedPrefsController(c);
	}

	public static SharedPrefsController getInstance()
	{
		return instance;
	}

	/***********************
	 * Writing
	 ***********************/

	public boolean writeValue(Enum item, String value)
	{
		return writeValue(item.name(), value);
	}

	public boolean writeValue(Enum item, int value)
	{
		// The int is stored as text, so 5 becomes "5" and must be read back with readValue and
		// parsed.
		return writeValue(item.name(), String.valueOf(value));
	}

	public boolean writeValue(Enum item, boolean value)
	{
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.GLOBALE.name(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Stored as a real boolean, so this key must be read with readBoolean;
		// SharedPreferences.getString on a boolean entry throws ClassCastException.
		editor.putBoolean(item.name(), value);
		return editor.commit();
	}

	public boolean writeValue(String key, String value)
	{
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.GLOBALE.name(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public void remove(Enum key)
	{
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.GLOBALE.name(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key.name());
		// apply writes asynchronously, so the removal's success is not reported.
		editor.apply();
	}

	/***********************
	 * Reading
	 ***********************/

	public String readValue(Enum key)
	{
		return readValue(key.name());
	}

	public boolean readBoolean(Enum key)
	{
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.GLOBALE.name(), Context.MODE_PRIVATE);
		// A missing key reads as false.
		return prefs.getBoolean(key.name(), false);
	}

	public String readValue(String key)
	{
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.GLOBALE.name(), Context.MODE_PRIVATE);
		return prefs.getString(key, null);
	}

	public HashMap<Integer, String> getSavedEpaperPaths()
	{
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.EPAPER_PATHS.name(), Context.MODE_PRIVATE);
		Map<String, ?> allEntries = prefs.getAll();

		HashMap<Integer, String> result = new HashMap<>();

		for (Map.Entry<String, ?> eachEntry : allEntries.entrySet())
		{
			// Keys written by writeEpaperPath are decimal ints, so they parse back to the
			// timestamp.
			Integer timestamp = Integer.valueOf(eachEntry.getKey());
			String  path      = (String) eachEntry.getValue();

			// A null or empty path is logged through panic and left out of the result instead of
			// being returned.
			if (TextUtils.isEmpty(path))
			{
				getLogger().panic("Der zum ePaper " + timestamp + " gespeicherte Pfad ist leer");
				continue;
			}

			result.put(timestamp, path);
		}
		return result;
	}

	public boolean writeEpaperPath(int timeStamp, String value)
	{
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.EPAPER_PATHS.name(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(String.valueOf(timeStamp), value);
		return editor.commit();
	}

	public String readEpaperPath(int timestamp)
	{
		try
		{
			SharedPreferences prefs = context.getSharedPreferences(PrefsName.EPAPER_PATHS.name(), Context.MODE_PRIVATE);
			return prefs.getString(String.valueOf(timestamp), null);
		} catch (Exception e) {
			getLogger().error(e);
			return null;
		}
	}

	public boolean removeEpaperPath(int timeStamp)
	{
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.EPAPER_PATHS.name(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(String.valueOf(timeStamp));
		return editor.commit();
	}

	/***********************
	 * Fullpdf
	 **********************/
	public String getFullPdfFileName(int timestamp){
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.FULL_PDF_FILE_NAMES.name(), Context.MODE_PRIVATE);
		// The lookup key is the decimal timestamp text, so it only matches entries whose
		// dateString in setFullPdfFileName was written in that same form.
		return prefs.getString(String.valueOf(timestamp), null);
	}

	public void setFullPdfFileName(String dateString, String fileName){
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.FULL_PDF_FILE_NAMES.name(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(String.valueOf(dateString), fileName);
		editor.apply();
	}

	/***********************
	 * StringSet
	 **********************/

	class Action
	{
		/**
		 * modifyStringSet compares these constants with equals, so any other action string leaves
		 * the set unchanged and reports failure.
		 */
		final static String ADD    = "add";
		final static String REMOVE = "remove";

	}

	public boolean stringSetAdd(Enum prefName, String value)
	{

		return modifyStringSet(prefName, value, Action.ADD);
	}

	public boolean stringSetRemove(Enum prefName, String value)
	{

		return modifyStringSet(prefName, value, Action.REMOVE);
	}

	public boolean stringSetContains(Enum prefName, String value)
	{

		SharedPreferences prefs = context.getSharedPreferences(PrefsName.GLOBALE.name(), Context.MODE_PRIVATE);
		// prefName.toString() gives the constant name unless the enum overrides toString, so these
		// keys match the ones used by the other Enum methods. A missing key falls back to the
		// empty set and reads as not contained.
		Set<String> set = prefs.getStringSet(prefName.toString(), new HashSet<String>());

		if (set == null)
		{
			return false;
		}
		else
		{
			return set.contains(value);
		}
	}

	/**
	 * To add or remove to/from a prefs StringSet
	 *
	 * @param prefName Enumerator name of SharedPreferences entry
	 * @param value    Value of SharedPreferences entry to add to/remove to/from the StringSet
	 * @param action   {@link Action}
	 * @return Boolean signaling if modification was successful
	 */
	private boolean modifyStringSet(Enum prefName, String value, String action)
	{

		// Returns true only when the commit succeeds and the set actually changed. For example,
		// adding a value that is already present writes the unchanged set back and returns false.
		boolean isSuccess = false;
		SharedPreferences prefs = context.getSharedPreferences(PrefsName.GLOBALE.name(), Context.MODE_PRIVATE);
		Set<String> set = prefs.getStringSet(prefName.toString(), new HashSet<String>());

		SharedPreferences.Editor editor = prefs.edit();

		boolean setSuccess = false;

		if (set != null)
		{
			// The set returned by SharedPreferences must not be modified in place
			set = new HashSet<>(set);
			if (action.equals(Action.ADD))
			{
				setSuccess = set.add(value);
			}
			else if (action.equals(Action.REMOVE))
			{
				setSuccess = set.remove(value);
			}
		}
		// The set is written back even when the add or remove changed nothing.
		editor.putStringSet(prefName.toString(), set);
		isSuccess = editor.commit();

		return isSuccess && setSuccess;
	}
}
