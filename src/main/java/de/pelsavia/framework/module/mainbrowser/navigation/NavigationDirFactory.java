/*
 * Builds the paths for the navigation cache under the app's internal files directory: the
 * tabN.json files in navigation/, and the numbered icons in navigation/icons/active/ and
 * navigation/icons/inactive/. For example, getNaviIconActive(2) gives
 * navigation/icons/active/icon2.png, and getNavigationTab(1) gives navigation/tab1.json. Paths are
 * joined by plain string concatenation, so the internal files directory is expected to end with a
 * separator. createNavigationDirs creates any of the four folders that does not exist yet.
 */
package de.pelsavia.framework.module.mainbrowser.navigation;

import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.FileSystemHelper;

import java.io.File;

public class NavigationDirFactory extends BasicClass {
	
	public String getNavigationDir() {
		return BaseClass.getInstance().getInternalFilesDir() +"navigation/";
	}
	
	public String getNavigationIconDir() {
		return getNavigationDir()+"icons/";
	}
	
	public String getNavigationIconActiveDir() {
		return getNavigationIconDir() +"active/";
	}

	public String getNavigationIconInactiveDir() {
		return getNavigationIconDir() + "inactive/";
	}

	public File getNaviIconActive(final int pos) {
		return new File(getNavigationIconActiveDir() + getIconName(pos));
	}
	
	public File getNaviIconInactive(final int pos) {
		return new File(getNavigationIconInactiveDir() + getIconName(pos));
	}
	
	public File getNavigationTab(final int tabNumber) {
		return new File(getNavigationDir()+"tab" + tabNumber + ".json");
	}
	
	private String getIconName(final int pos) {
		return "icon" + pos + ".png";
	}
	
	public void createNavigationDirs() {
		
		final FileSystemHelper fs = new FileSystemHelper();
		
		// The folders are listed parent first, so each one's parent has been handled by the time
		// it is created.
		final String[] folders = new String[] {
			getNavigationDir(), // navigation/
			getNavigationIconDir(), // navigation/icons/
			getNavigationIconDir()+"active", // navigation/icons/active
			getNavigationIconDir()+"inactive" // navigation/icons/inactive
		};
		
		for (String path: folders) {
			final File file = new File(path);
			// makeDir is called only when the path is not an existing directory. A failure is
			// logged, and the loop goes on to the remaining folders.
			if (!(file.isDirectory() && file.exists())) {
				
				if (!fs.makeDir(path)) {
					getLogger().error("Fehler beim Anlegen des Verzeichnis "+path);
				}
			}
		}
	}
}
