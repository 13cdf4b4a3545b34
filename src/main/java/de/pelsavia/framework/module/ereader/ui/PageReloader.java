/*
 * Reloads the reader's current page by clearing its descriptor's URI, deleting its cached PDF and
 * rendered image, closing any layers and moving to the same page so the controller loads it anew.
 * Offline it only shows the offline feedback and changes nothing.
 */
package de.pelsavia.framework.module.ereader.ui;

import de.pelsavia.framework.core.GlobalState;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.nativeApi.PageDescriptor;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;

/**
 * Loads the current page anew (drawer entry "reload page"): drops its PDF and rendered image, then
 * shows the page again, which downloads and renders it. Offline the page stays as it is.
 */
public class PageReloader extends BasicClass {

	public void doReload(EreaderFlipController controller) {
		if (!GlobalState.getInstance().isOnline()) {
			OfflineUserFeedback.show(controller.getContext());
			return;
		}
		int epaperId = controller.getEcontroller().getEpaper().getId();
		int page = controller.getCurrentPage();
		EpaperDirFactory dirs = new EpaperDirFactory();
		PageDescriptor descriptor = controller.getPageDescriptor(page);
		if (descriptor != null) {
			// A page without a descriptor skips this step; the files are still removed.
			descriptor.setUri("");
		}
		// delete() returns false when a file is missing, so a page that was never cached still
		// reloads; the results are only logged.
		boolean pdf = dirs.getEpaperPdf(epaperId, page).delete();
		boolean rendered = dirs.getEpaperCacheFile(epaperId, page).delete();
		getLogger().debug("Seite " + page + " neu laden (PDF gelöscht: " + pdf + ", Bild gelöscht: " + rendered + ")");
		// Layers are closed first so none stays over the page that is shown again.
		controller.closeLayers();
		// Moving from the current page to itself shows that page again.
		controller.moveToThisPage(page, page);
	}
}
