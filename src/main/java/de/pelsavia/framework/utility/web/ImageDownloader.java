/*
 * Loads an image URL into an image view through Glide, with an optional placeholder shown while it
 * loads.
 */
package de.pelsavia.framework.utility.web;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from the web into a view (through Glide's caches).
 */
public class ImageDownloader {

	/**
	 * Through the application's context, so that a load for a screen that is already closed does no harm.
	 * @param placeholder shown until the image is there, may be null
	 */
	public void load(Context context, String url, ImageView view, Drawable placeholder) {
		// Glide binds the request to the application rather than to a screen, so the load is not
		// stopped when the screen ends.
		Glide.with(context.getApplicationContext()).load(url).placeholder(placeholder).into(view);
	}
}
