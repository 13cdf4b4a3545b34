/*
 * Static helpers that read the installed package's info from the PackageManager and the debuggable
 * flag from the application info.
 */
package de.pelsavia.framework.utility;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * The installed build: debug or release, version name and code, Android version.
 */
public class BuildInfo {

	public static boolean isDebug(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			// The app's own package is always installed, so a NameNotFoundException is turned into
			// an unchecked one.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static int getVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	public static String getVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	/** The first part of the version name, e.g. "3" for "3.2.1". */
	public static String majorVersion() {
		// Needs BaseClass.init first; a name without dots comes back whole, e.g. "7".
		return getVersionName(BaseClass.getInstance().getContext()).split("\\.")[0];
	}

	/** True when the given (stored) version code is not the installed one. */
	public static boolean isAppUpdated(Context context, String versionCode) {
		// A stored null or empty code counts as updated, e.g. "41" against an installed 42 gives
		// true.
		return !String.valueOf(getVersionCode(context)).equals(versionCode);
	}

	public static boolean isVersionEqualsOrGreaterThan(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}
}
