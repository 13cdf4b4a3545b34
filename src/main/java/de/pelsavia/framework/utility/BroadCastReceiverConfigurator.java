/*
 * Switches a manifest component on or off through the PackageManager: it is enabled when at least
 * one flag in the given list is true and disabled otherwise, and DONT_KILL_APP keeps the running
 * app alive during the change.
 */
package de.pelsavia.framework.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class BroadCastReceiverConfigurator extends BasicClass {
	
	/**
	 * setzt den Status des GooglePlayService-BroadcastReceivers
	 * @param statusList Liste der Booleans, die gecheckt werden sollen
	 * @param context der Applikation
	 * @param receiver zu aktivierender/deaktivierender BroadcastReceiver
	 */
	public void setStateOfBroadCastReceiver(Boolean[] statusList, Context context,
			Class receiver) {
		// Any null argument leaves the component untouched and only logs a panic message.
		if (context != null && receiver != null && statusList != null) {
			int setEnabledState = shouldBeEnabled(statusList)  ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			ComponentName componentName = new ComponentName(context, receiver);
			context.getPackageManager().setComponentEnabledSetting(componentName,
					setEnabledState, PackageManager.DONT_KILL_APP);
		} else {
			getLogger().panic("Fehler beim Konfigurieren eines BroadcastReceivers.");
		}
	}

	/**
	 * Stops at the first true flag, so {false, true} enables and an empty array disables; a null
	 * element throws NullPointerException when it is unboxed.
	 */
	private boolean shouldBeEnabled(Boolean[] statusList) {
		for (boolean value : statusList) {
			if (value) {
				getLogger().debug("Der GcmBroadcastReceiver wird eingeschaltet.");
				return true;
			}
		}
		getLogger().debug("Der GcmBroadcastReceiver wird nicht eingeschaltet.");
		return false;
	}
	
	

}
