/*
 * Queued in a CacheQueue or ZoomQueue and run on that queue's worker thread. cancel() may come
 * from another thread and stops both the drawing and the result. The JPG is written to a .part
 * file and then renamed, so the final name appears only once the write has finished. A canceled or
 * failed render reaches the queue's error path without calling the callback.
 */
package de.pelsavia.framework.module.ereader.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import de.pelsavia.framework.core.Logger;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.nativeApi.MuPDFCore;
import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import needle.CancelableTask;

/**
 * Renders a page PDF through MuPDFCore into a JPG: the whole page, fitted into the display, as the
 * issue's cacheDir/n.jpg (skipped when that exists); or, with a zoom, the patch (in pixels of the page
 * fitted and then zoomed) as cacheDir/n_zoom.jpg. Then calls the callback (if any) on its own thread
 * with the page, the JPG's path and itself, and tells its queue it has ended.
 */
public class RenderTask extends CancelableTask {

	private final Context context;
	private final String pdfPath;
	private final int page;
	private final int epaperId;
	private final ICallable callback;
	private final CacheQueue queue;
	private final PageDescriptor descriptor;
	private final float zoom;
	/**
	 * In pixels of the page scaled by the fitted scale times zoom; null renders the whole page.
	 */
	private final Rect patch;
	/** The drawing's cookie while it runs; guarded by cookieLock, so cancel() never aborts a freed one. */
	private final Object cookieLock = new Object();
	private MuPDFCore.Cookie cookie = null;

	public RenderTask(Context context, String pdfPath, int page, int epaperId, ICallable callback, CacheQueue queue,
			PageDescriptor descriptor) {
		this(context, pdfPath, page, epaperId, callback, queue, descriptor, 1f, null);
	}

	public RenderTask(Context context, String pdfPath, int page, int epaperId, ICallable callback, CacheQueue queue,
			PageDescriptor descriptor, float zoom, Rect patch) {
		this.context = context;
		this.pdfPath = pdfPath;
		this.page = page;
		this.epaperId = epaperId;
		this.callback = callback;
		this.queue = queue;
		this.descriptor = descriptor;
		this.zoom = zoom;
		this.patch = patch;
	}

	@Override
	protected void doWork() {
		EpaperDirFactory dirs = new EpaperDirFactory();
		File jpg = patch == null ? dirs.getEpaperCacheFile(epaperId, page) : new File(dirs.getEpaperCacheDir(epaperId) + page + "_zoom.jpg");
		MuPDFCore core = null;
		try {
			// A whole page whose JPG already exists is not drawn again; the callback gets the
			// existing path.
			if (patch != null || !jpg.exists()) {
				core = new MuPDFCore(context, pdfPath);
				if (!render(core, jpg) || isCanceled()) {
					throw new Exception("abgebrochen");
				}
			}
			// Runs on this worker thread before the queue is told, so a callback that throws ends
			// in the error path.
			if (callback != null) {
				callback.run(page, jpg.getAbsolutePath(), this);
			}
			if (queue != null) {
				queue.finished(this);
			}
		} catch (Exception e) {
			Logger.getLogger(this).error("Seite " + pdfPath + " nicht gerendert: " + e);
			if (queue != null) {
				queue.error(this);
			}
		} finally {
			if (core != null) {
				core.onDestroy();
			}
		}
	}

	private boolean render(MuPDFCore core, File jpg) throws Exception {
		PointF size = core.getPageSize();
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		// Example: a 1080x1920 display, a 600x800-point page and zoom 2 give fitted 1.8, scale 3.6
		// and a 2160x2880 px page; a patch from 300,200 to 1380,2120 yields a 1080x1920 bitmap
		// drawn from that offset.
		float scale = Math.min(display.widthPixels / size.x, display.heightPixels / size.y) * zoom;
		int pageW = Math.round(size.x * scale);
		int pageH = Math.round(size.y * scale);
		Rect area = patch == null ? new Rect(0, 0, pageW, pageH) : patch;
		// Sized to the area only; at 4 bytes per pixel, the 1080x1920 patch takes about 8.3 MB.
		Bitmap bitmap = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
		MuPDFCore.Cookie drawing = core.new Cookie();
		synchronized (cookieLock) {
			cookie = drawing;
		}
		try {
			// Blocks until drawn or aborted through the cookie; the finally block runs either way,
			// so the cookie is never left set.
			core.drawPage(bitmap, pageW, pageH, area.left, area.top, area.width(), area.height(), drawing);
		} finally {
			synchronized (cookieLock) {
				cookie = null;
				drawing.destroy();
			}
		}
		if (isCanceled()) {
			return false;
		}
		jpg.getParentFile().mkdirs();
		File part = new File(jpg.getPath() + ".part");
		try (OutputStream out = new FileOutputStream(part)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			bitmap.recycle();
		}
		// A failed rename returns false, and doWork treats it like a cancel.
		return part.renameTo(jpg);
	}

	/** Also aborts a drawing in progress. */
	@Override
	public void cancel() {
		// Sets the flag that doWork and render check after drawing.
		super.cancel();
		synchronized (cookieLock) {
			if (cookie != null) {
				cookie.abort();
			}
		}
	}

	public PageDescriptor getPageDescriptor() {
		return descriptor;
	}

	/** The patch drawn, null for the whole page. */
	public Rect getPatch() {
		return patch;
	}
}
