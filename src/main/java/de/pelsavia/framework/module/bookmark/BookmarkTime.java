/*
 * Produces the current local time as "yyyy-MM-dd HH:mm:ss", which sorts correctly as text.
 */
package de.pelsavia.framework.module.bookmark;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Zeitstempel der Lesezeichen; die Form sortiert als Text in zeitlicher Reihenfolge.
 */
public class BookmarkTime {

	public String getCurrentTime() {
		// A new formatter per call, so concurrent callers never share a SimpleDateFormat.
		// Locale.US keeps the digits ASCII.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}
}
