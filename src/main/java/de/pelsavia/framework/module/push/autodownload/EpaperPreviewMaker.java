/*
 * Builds an issue preview off the UI thread: downloadThumb fetches and decodes the image on a
 * ThreadFactory thread, makes a gradient bitmap of the same size, and posts both to the root view
 * so that setPreviewToBackground and setPreviewGradient touch the views on the UI thread. Each
 * setter leaves its view unchanged when the view is missing or the bitmap is null.
 */
package de.pelsavia.framework.module.push.autodownload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.View;
import android.widget.ImageView;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ICallback;
import de.pelsavia.framework.utility.ThreadFactory;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.io.InputStream;

/**
 * The preview behind an issue's info dialog: the first page's thumbnail, and over it a gradient that
 * fades it into the dialog's background.
 */
public class EpaperPreviewMaker extends BasicClass {

	/**
	 * Loads the thumbnail on a thread of its own, shows it and its gradient in the root's views, then
	 * hands both bitmaps (either may be null) to the callback.
	 */
	public void downloadThumb(final Context context, final View root, final int backgroundId, final int gradientId,
			final String url, final ICallback callback) {
		new ThreadFactory().trigger(new Runnable() {
			@Override
			public void run() {
				Bitmap preview = null;
				try (InputStream in = new HttpRequest().getInputStream(url, null)) {
					// try-with-resources closes the stream; decodeStream returns null for data
					// that is no image, which then leaves both views as they were.
					preview = in == null ? null : BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					getLogger().error("Vorschau " + url + " nicht geladen: " + e);
				}
				final Bitmap background = preview;
				final Bitmap gradient = preview == null ? null : makeGradient(preview.getWidth(), preview.getHeight());
				root.post(new Runnable() {
					@Override
					public void run() {
						setPreviewToBackground(context, root, backgroundId, background);
						setPreviewGradient(context, root, gradientId, gradient);
					}
				});
				// The callback runs on the loading thread right after the post was queued, so it
				// may come before the views show the bitmaps.
				if (callback != null) {
					callback.notify(background, gradient);
				}
			}
		});
	}

	public void setPreviewToBackground(Context context, View root, int id, Bitmap background) {
		ImageView view = root.findViewById(id);
		if (view != null && background != null) {
			view.setImageBitmap(background);
		}
	}

	public void setPreviewGradient(Context context, View root, int id, Bitmap gradient) {
		ImageView view = root.findViewById(id);
		if (view != null && gradient != null) {
			view.setImageBitmap(gradient);
		}
	}

	/** Clear at the top, the dialog's white at the bottom. */
	private static Bitmap makeGradient(int width, int height) {
		// Bitmap sizes must be positive, so a 0-wide or 0-high preview still gets a 1x1 gradient.
		Bitmap gradient = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// The shader runs vertically over the full height and CLAMP holds the end colours: on a
		// 200-pixel-high bitmap, row 100 is about half white.
		paint.setShader(new LinearGradient(0, 0, 0, gradient.getHeight(), Color.TRANSPARENT, Color.WHITE, Shader.TileMode.CLAMP));
		new Canvas(gradient).drawRect(0, 0, gradient.getWidth(), gradient.getHeight(), paint);
		return gradient;
	}
}
