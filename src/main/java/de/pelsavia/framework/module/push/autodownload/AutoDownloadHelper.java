/*
 * Reads and writes the auto-download settings, all stored as strings in SharedPrefsController's
 * global prefs; booleans go in as "true"/"false" and come back through Boolean.parseBoolean, so a
 * missing value reads as false. The registration id is paired with the app version code saved by
 * saveVersionCodeInPref, and getRegistrationId only returns it while both match.
 */
package de.pelsavia.framework.module.push.autodownload;

import android.content.Context;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.BuildInfo;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;

/**
 * The auto-download's settings (String-valued prefs): its push registration id, which is only valid for
 * the app version it was made with, downloading on WLAN only, and whether the auto-download dialog is shown.
 */
public class AutoDownloadHelper extends BasicClass {

	public void setRegistrationId(String regId) {
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.PUSH_NOTIFICATION_AUTO_DOWNLOAD_REGID, regId);
	}

	public void saveVersionCodeInPref(int versionCode) {
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.PUSH_NOTIFICATION_VERSION, String.valueOf(versionCode));
	}

	/** @return the registration id, "" when there is none or it was made with another app version */
	public String getRegistrationId(Context context) {
		String regId = SharedPrefsController.getInstance().readValue(GlobalePrefs.PUSH_NOTIFICATION_AUTO_DOWNLOAD_REGID);
		String version = SharedPrefsController.getInstance().readValue(GlobalePrefs.PUSH_NOTIFICATION_VERSION);
		// The stored version must equal the running version code as text: with "41" stored and
		// version code 42 running, the id is dropped and "" returned, as it also is for a missing
		// version.
		if (regId == null || regId.isEmpty() || !String.valueOf(BuildInfo.getVersionCode(context)).equals(version)) {
			return "";
		}
		return regId;
	}

	public boolean isWlan() {
		return Boolean.parseBoolean(SharedPrefsController.getInstance().readValue(GlobalePrefs.SETTINGS_AUTO_DOWNLAD_WLAN));
	}

	public void setWlan(boolean wlanOnly) {
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.SETTINGS_AUTO_DOWNLAD_WLAN, String.valueOf(wlanOnly));
	}

	/** @param show whether the auto-download dialog is shown before an issue opens */
	public void setDialogSufferedByUser(boolean show) {
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.SETTINGS_AUTO_DOWNLAD_SHOWDIALOG, String.valueOf(show));
	}
}
