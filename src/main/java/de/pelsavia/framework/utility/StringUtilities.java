/*
 * Static string helpers: literal replacement with no regex, and lowercasing with Locale.ROOT so
 * the result doesn't depend on the device language.
 */
package de.pelsavia.framework.utility;

import java.util.Locale;

public class StringUtilities {

	/** Every occurrence of pattern (taken literally) in text is replaced. */
	public static String replaceStringPattern(String text, String pattern, String replacement) {
		return text.replace(pattern, replacement);
	}

	public static String convertAllLettersLower(String text) {
		return text.toLowerCase(Locale.ROOT);
	}
}
