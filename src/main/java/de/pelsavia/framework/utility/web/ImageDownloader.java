package de.pelsavia.framework.utility.web;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads an image from the web into a view (through Glide's caches).
 */
public class ImageDownloader {

	/** @param placeholder shown until the image is there, may be null */
	public void load(Context context, String url, ImageView view, Drawable placeholder) {
		Glide.with(context).load(url).placeholder(placeholder).into(view);
	}
}
