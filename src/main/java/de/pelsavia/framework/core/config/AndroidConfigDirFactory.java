/*
 * Connects the fetched config with its file. saveConfig writes raw JSON text and stamps the time,
 * and storeConfigToProperties loads a web answer into FcmsProperties and stamps the time.
 * syncPropertiesToDisk writes the flattened properties back, and loadPropertiesFromFileSystem
 * reads the file into the shared FcmsProperties. getLastTime lets callers judge how old the config
 * is.
 */
package de.pelsavia.framework.core.config;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.web.webservice.WebserviceResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Keeps the config on disk (a JSON file in the app's files) and the time it was last fetched
 * (CONFIG_TIMESTAMP; 0 = never).
 */
public class AndroidConfigDirFactory extends BasicClass {

	public String getPathToProperties() {
		// Plain concatenation, so getInternalFilesDir must end with a separator for the file to
		// land inside that directory.
		return BaseClass.getInstance().getInternalFilesDir() + "config/android.json";
	}

	public long getLastTime() {
		String time = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.CONFIG_TIMESTAMP);
		// A stored value that is not a number makes parseLong throw NumberFormatException here.
		return time == null ? 0L : Long.parseLong(time);
	}

	private void stampFetchTime() {
		SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.CONFIG_TIMESTAMP,
				String.valueOf(System.currentTimeMillis()));
	}

	/** Stores a freshly fetched config (its JSON text) and its fetch time. */
	public boolean saveConfig(String config) {
		// The time is stamped only after a successful write, so a failed write leaves the previous
		// fetch time.
		if (!write(config, getPathToProperties())) {
			return false;
		}
		stampFetchTime();
		return true;
	}

	/** A fetched config into the properties; an answer without data leaves them as they are. */
	public void storeConfigToProperties(FcmsProperties properties, WebserviceResponse response) {
		if (response == null || response.getData() == null) {
			getLogger().error("Keine Config erhalten: " + response);
			return;
		}
		properties.setProperties(response.getData());
		// Stamps the time although nothing is written to disk here; syncPropertiesToDisk does that
		// as a separate step.
		stampFetchTime();
	}

	/** Writes the properties to the file; there is nothing to write while they are empty. */
	public boolean syncPropertiesToDisk(FcmsProperties properties, String path) {
		// Short-circuits: empty properties return false without touching the file, so an existing
		// file is never overwritten by an empty object.
		return !properties.isEmpty() && write(properties.toJson().toString(), path);
	}

	/** @return the stored config, now in FcmsProperties; null when none can be read */
	public FcmsProperties loadPropertiesFromFileSystem() {
		File file = new File(getPathToProperties());
		if (!file.isFile()) {
			return null;
		}
		try {
			// Loads into the shared singleton, so a successful read replaces every property other
			// code sees; a JSON error leaves the properties untouched because setProperties is
			// never reached.
			FcmsProperties properties = FcmsProperties.getInstance();
			properties.setProperties(new JSONObject(FileSystemHelper.getInstance().readStringFromFile(file)));
			return properties;
		} catch (JSONException e) {
			getLogger().error(e);
			return null;
		}
	}

	private boolean write(String config, String path) {
		return FileSystemHelper.getInstance().writeStringToFile(
				new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8)), new File(path));
	}
}
