/*
 * Loads an image file from disk as a full-size Bitmap through BitmapFactory, without sampling or
 * options.
 */
package de.pelsavia.framework.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

	/** @return the image file's bitmap, null when it can't be decoded */
	public Bitmap getBitmapFromDisk(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
