/*
 * Stores and removes the open issue's id under CURRENTEPAPER; Downloader reads that value and
 * skips an update of the issue it names.
 */
package de.pelsavia.framework.module.push.epaperupdate;

import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SharedPrefsController;
import de.pelsavia.framework.utility.SharedPrefsController.GlobalePrefs;

/**
 * The ePaper open in the reader (its id), kept in the prefs while the reader shows it.
 */
public class CurrentEpaper extends BasicClass {

	public void set(String epaperId) {
		SharedPrefsController.getInstance().writeValue(GlobalePrefs.CURRENTEPAPER, epaperId);
	}

	public void clear() {
		SharedPrefsController.getInstance().remove(GlobalePrefs.CURRENTEPAPER);
	}
}
