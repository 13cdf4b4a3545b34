/*
 * Returns an object's canonical class name; null input throws NullPointerException.
 */
package de.pelsavia.framework.module.ereader.nativeApi;

public class StringUtils {

	public static String getCanonicalName(Object object) {
		return object.getClass().getCanonicalName();
	}

}
