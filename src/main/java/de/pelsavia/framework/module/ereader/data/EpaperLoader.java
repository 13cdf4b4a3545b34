package de.pelsavia.framework.module.ereader.data;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.ExpireHandler;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.FcmsWebservice;
import de.pelsavia.framework.utility.web.webservice.HttpRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads an issue's config: from its folder when the issue is stored, otherwise from the web service
 * (epaper/<id>/AndroidConfig), and then stores the issue: config, timestamp.txt, thumbnails and its
 * folder in the prefs (EPAPER_PATHS), after which ExpireHandler drops the oldest issues beyond its limit.
 * Blocks while it downloads: call it off the main thread.
 */
public class EpaperLoader extends BasicClass {

	private final EpaperDirFactory dirs = new EpaperDirFactory();

	/** @return the data, null when it is neither stored nor to be had from the web service */
	public EpaperData load(int epaperId) {
		File stored = dirs.getEpaperConfig(epaperId);
		try {
			if (stored.isFile()) {
				return new EpaperData(new JSONObject(FileSystemHelper.getInstance().readStringFromFile(stored)));
			}
			JSONObject config = new FcmsWebservice().call("epaper", "AndroidConfig", String.valueOf(epaperId));
			if (config == null) {
				getLogger().error("Keine Konfiguration für das ePaper " + epaperId);
				return null;
			}
			EpaperData data = new EpaperData(config);
			store(epaperId, config, data);
			return data;
		} catch (JSONException | NumberFormatException e) {
			getLogger().error("Konfiguration des ePapers " + epaperId + " unbrauchbar: " + e);
			return null;
		}
	}

	/** True when the config and every page PDF are on the device. */
	public boolean isLocalAvailable(int epaperId) {
		if (SharedPrefsController.getInstance().readEpaperPath(epaperId) == null || !dirs.getEpaperConfig(epaperId).isFile()) {
			return false;
		}
		EpaperData data = load(epaperId);
		if (data == null || data.getPageListIndex() == 0) {
			return false;
		}
		for (int page = 1; page <= data.getPageListIndex(); page++) {
			if (!dirs.getEpaperPdf(epaperId, page).isFile()) {
				return false;
			}
		}
		return true;
	}

	private void store(int epaperId, JSONObject config, EpaperData data) {
		FileSystemHelper files = FileSystemHelper.getInstance();
		files.writeStringToFile(new ByteArrayInputStream(config.toString().getBytes(StandardCharsets.UTF_8)), dirs.getEpaperConfig(epaperId));
		files.writeStringToFile(new ByteArrayInputStream(String.valueOf(System.currentTimeMillis()).getBytes(StandardCharsets.UTF_8)),
				dirs.getEpaperTimestamp(epaperId));
		for (Map.Entry<Integer, String> preview : data.getPreviewUrl().entrySet()) {
			try {
				new HttpRequest().getFile(preview.getValue(), dirs.getEpaperThumbnailDir(epaperId), preview.getKey() + ".jpg", null, null);
			} catch (Exception e) {
				getLogger().error(e);
			}
		}
		SharedPrefsController.getInstance().writeEpaperPath(epaperId, dirs.getEpaperBasePath(epaperId));
		ExpireHandler.getInstance().checkSavedEpapers();
	}
}
