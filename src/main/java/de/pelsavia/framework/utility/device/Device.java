/*
 * Holds the orientation the activities report, and reads the device class and the Android ID from
 * the system. One shared instance keeps the orientation, which stays portrait until setOrientation
 * is first called.
 */
package de.pelsavia.framework.utility.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;

/**
 * The device's type (smartphone or tablet) and its current orientation, which the activities report.
 */
public class Device {

	private static Device instance = null;

	private int orientation = Configuration.ORIENTATION_PORTRAIT;

	public static Device getInstance() {
		if (instance == null) {
			instance = new Device();
		}
		return instance;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean isLandscape() {
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/** A smartphone has a smallest screen width under 600 dp; anything wider counts as a tablet. */
	public boolean isSmartphone() {
		// Read from the system configuration on every call, so the result does not depend on the
		// reported orientation.
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp < 600;
	}

	public boolean isPhone() {
		return isSmartphone();
	}

	/**
	 * Returns the ANDROID_ID secure setting through the given context's content resolver.
	 */
	public static String id(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
