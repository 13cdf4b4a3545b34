// Stand-in for Fabric (a crash-reporting SDK, which can't be had here): starts the kits it is given, sends nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

	private static boolean initialized = false;

	private Fabric() {
	}

	public static void with(Context context, Kit... kits) {
		for (Kit kit : kits) {
			kit.onStart(context);
		}
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
