/*
 * Scaling by ten before rounding keeps one decimal, e.g. 1000000 bytes give 1.0.
 */
package de.pelsavia.framework.utility;

public class NumberUtils {

	/** Bytes in MB, to one decimal, e.g. 13107200 gives 12.5. */
	public double getDownloadSizeInMB(int bytes) {
		return Math.round(bytes / (1024.0 * 1024.0) * 10) / 10.0;
	}
}
