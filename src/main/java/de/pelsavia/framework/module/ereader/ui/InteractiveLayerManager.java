/*
 * Decides whether the reader's reading aid is on and stores that choice, together with the app
 * version it was last checked with, in shared preferences. isLayerOn() reads the stored string and
 * falls back to the config default only while nothing is stored. The remaining methods let a
 * start-up check read the stored version, decide whether to reset, write the default back as the
 * new choice, and save the current version.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.content.Context;

import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;

/**
 * Whether the reader's reading aid (its interactive layers) is on: the user's choice (EPAPER_INTERACTIVE_LAYER,
 * "true"/"false"), else the config's ereader.defaultShowLayers. On the first start, and after an update when
 * the config says ereader.resetShowLayersOnUpdate, the choice is set back to that default.
 */
public class InteractiveLayerManager extends BasicClass {

	public static boolean isLayerOn(Context context) {
		String on = SharedPrefsController.getInstance().readValue(GlobalePrefs.EPAPER_INTERACTIVE_LAYER);
		// Any stored value other than "true" (case ignored) reads as off, per
		// Boolean.parseBoolean.
		return on == null ? FcmsProperties.getInstance().getBool("ereader.defaultShowLayers") : Boolean.parseBoolean(on);
	}

	/** @return the app version the layer setting was last checked with, null before the first start */
	public String getAppVersionCode() {
		return SharedPrefsController.getInstance().readValue(GlobalePrefs.EPAPER_INTERACTIVE_LAYER_APP_VERSIONCODE);
	}

	public void saveAppVersionCode(int versionCode) {
		// Once a version is written, getAppVersionCode() is no longer null, so later starts reset
		// only after an update.
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.EPAPER_INTERACTIVE_LAYER_APP_VERSIONCODE, versionCode);
	}

	/** True on the first start (no version saved yet), and after an update when the reset is wanted. */
	public boolean shouldLayerBeDeactivatedOnAppInstallationAndOnUpdate(boolean resetOnUpdate, boolean isAppUpdated,
			String appVersionCode) {
		// Example: null (first start) gives true whatever the flags; "42" with resetOnUpdate true
		// but isAppUpdated false gives false.
		return appVersionCode == null || (resetOnUpdate && isAppUpdated);
	}

	public void setDeactivationResult(boolean defaultShowLayers, boolean reset, String appVersionCode) {
		if (reset) {
			getLogger().info("Lesehilfe auf " + defaultShowLayers + " gesetzt (Version bisher " + appVersionCode + ")");
			// Stored as the string "true" or "false", the form isLayerOn() parses; when reset is
			// false the user's choice is left as it is.
			SharedPrefsController.getInstance().writeValue(GlobalePrefs.EPAPER_INTERACTIVE_LAYER, String.valueOf(defaultShowLayers));
		}
	}
}
