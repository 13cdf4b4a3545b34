// Stand-in for INFOnline's session types (see IOLSession), which can't be had here.
package de.infonline.lib;

public enum IOLSessionType {
	/**
	 * Only OEWA, where the library has more session types.
	 */
	OEWA
}
