/*
 * Turns a list of issue ids into Brochure objects on one background thread. It loads each issue
 * through EpaperLoader, which may download and store it, then reads the stored config and the
 * page-1 thumbnail. The callback receives finished once per id, null included, in list order, and
 * notifyUser once at the end only if at least one brochure was built. Both callbacks run on the
 * background thread, not the UI thread.
 */
package de.pelsavia.framework.module.brochure;

import android.content.Context;
import android.graphics.Bitmap;

import de.pelsavia.framework.module.ereader.data.EpaperData;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.data.EpaperLoader;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.BitmapUtils;
import de.pelsavia.framework.utility.DateConverter;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.NumberUtils;
import de.pelsavia.framework.utility.ThreadFactory;

import java.util.List;

import org.json.JSONObject;

/**
 * Fetches brochures into the library (their config and thumbnails, through EpaperLoader) on a thread of
 * its own and hands each to the callback as a Brochure (null when it can't be had); once all are done and
 * at least one came, the callback tells the user.
 */
public class BrochurePreviewMaker extends BasicClass {

	public interface IBrochurePreviewCallback {
		void finished(Brochure brochure);

		void notifyUser();
	}

	private final Context context;
	private final IBrochurePreviewCallback callback;

	public BrochurePreviewMaker(Context context, IBrochurePreviewCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	public void start(final List<String> brochureIds) {
		// A null or empty list starts no thread and calls neither callback.
		if (brochureIds == null || brochureIds.isEmpty()) {
			return;
		}
		new ThreadFactory().trigger(new Runnable() {
			@Override
			public void run() {
				boolean any = false;
				// The ids are processed one after another on the same thread, so a slow download
				// delays the ones after it.
				for (Object id : brochureIds) {
					Brochure brochure = make(String.valueOf(id));
					any |= brochure != null;
					// Called for failures too, with null, so the callback sees exactly one result
					// per id.
					callback.finished(brochure);
				}
				if (any) {
					callback.notifyUser();
				}
			}
		});
	}

	private Brochure make(String id) {
		try {
			// Surrounding spaces are trimmed, so " 12" from a split comma list still parses. A
			// non-number is caught below and yields null.
			int issueId = Integer.parseInt(id.trim());
			EpaperData data = new EpaperLoader().load(issueId);
			if (data == null) {
				return null;
			}
			EpaperDirFactory dirs = new EpaperDirFactory();
			// The config file exists at this point because load either read it from disk or stored
			// it after downloading.
			JSONObject config = new JSONObject(FileSystemHelper.getInstance().readStringFromFile(dirs.getEpaperConfig(issueId)));
			Bitmap preview = new BitmapUtils().getBitmapFromDisk(dirs.getEpaperThumbnailDir(issueId) + "1.jpg");
			// A missing downloadSize gives 0 through optInt. A missing "data" object throws and
			// makes the whole brochure null.
			double size = new NumberUtils().getDownloadSizeInMB(config.getJSONObject("data").optInt("downloadSize"));
			return new Brochure(String.valueOf(issueId), preview, data.getEdition(), new DateConverter().convert(data.getDate()), size);
		} catch (Exception e) {
			getLogger().error("Prospekt " + id + " nicht geladen: " + e);
			return null;
		}
	}
}
