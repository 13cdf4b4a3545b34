/*
 * Reformats yyyy-MM-dd dates to dd.MM.yyyy through two SimpleDateFormats, and returns the input
 * unchanged when it can't be parsed.
 */
package de.pelsavia.framework.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates from the web service ("2024-05-03") as the app shows them ("03.05.2024").
 */
public class DateConverter extends BasicClass {

	public String convert(String date) {
		try {
			return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY)
					.format(new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY).parse(date));
		} catch (ParseException | NullPointerException e) {
			// Null input ends here too and comes back as null.
			getLogger().error("Kein Datum: " + date);
			return date;
		}
	}
}
