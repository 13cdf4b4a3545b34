// Stand-in for INFOnline's privacy settings (see IOLSession), which can't be had here.
package de.infonline.lib;

public enum IOLSessionPrivacySetting {
	/**
	 * Only LIN, where the library has more settings.
	 */
	LIN
}
