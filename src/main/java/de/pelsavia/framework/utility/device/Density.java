/*
 * Gives the screen density and turns dp into pixels through one shared instance, which reads the
 * system display metrics anew on every call.
 */
package de.pelsavia.framework.utility.device;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The screen density and conversions from dp.
 */
public class Density {

	private static Density instance = null;

	public static Density getInstance() {
		if (instance == null) {
			instance = new Density();
		}
		return instance;
	}

	private DisplayMetrics metrics() {
		return Resources.getSystem().getDisplayMetrics();
	}

	/** The density bucket's dpi and scale, e.g. "480 dpi (3.0)". */
	public String getDensityOfDevice() {
		return metrics().densityDpi + " dpi (" + metrics().density + ")";
	}

	public int getPixelAsIntBasedOnDensity(int dp) {
		// Rounds to the nearest pixel: 10 dp at scale 2.75 is 27.5 and gives 28.
		return Math.round(dp * metrics().density);
	}

	/** Thumbnails are made for xhdpi (scale 2): this is the factor that fits them to this screen. */
	public float getScaleFactorForThumbnail() {
		// At scale 3.0 the factor is 1.5; at scale 1.0 it is 0.5.
		return metrics().density / 2f;
	}
}
