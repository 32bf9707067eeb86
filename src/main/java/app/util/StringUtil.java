/*
 * Gives null-tolerant checks plus the splitting and joining used for stored lists and CSV list
 * columns. Lists are newline-separated and column items semicolon-separated.
 */
package app.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/** Null-safe string helpers. */
public class StringUtil {
	/** Separator of stored lists (join / split with one argument) and of CSV list columns (';'). */
	private static final String SEPARATOR = "\n";
	private static final String LIST_SEPARATOR = ";";

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isEqual(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equals(String a, String b) {
		return isEqual(a, b);
	}

	public static boolean isSame(String a, String b) {
		return isEqual(a, b);
	}

	public static String format(String format, Object... args) {
		return String.format(format, args);
	}

	public static String join(List<String> list, String separator) {
		return String.join(separator, list);
	}

	public static String join(List<String> list) {
		return join(list, SEPARATOR);
	}

	/** Splits on the literal separator; trailing empty pieces are dropped. */
	public static String[] split(String s, String separator) {
		// Pattern.quote makes the separator literal, so characters such as "." or "|" are not read
		// as regex.
		return s.split(Pattern.quote(separator));
	}

	public static String[] split(String s) {
		return split(s, SEPARATOR);
	}

	/** "" gives no lines; "\r\n" and "\n" both end a line. */
	public static String[] splitLines(String s) {
		// Example: "a\r\nb\n" gives ["a", "b"].
		return isEmpty(s) ? new String[0] : s.split("\r?\n");
	}

	/** Items of a CSV list column joined by ';'; an empty column gives an empty list. */
	public static List<String> toList(String column) {
		// Wrapping Arrays.asList in an ArrayList lets callers add or remove items. Example: "1;2;"
		// gives ["1", "2"], while "a;;b" keeps the empty middle item.
		return isEmpty(column) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(split(column, LIST_SEPARATOR)));
	}

	public static List<Integer> toIntList(String column) {
		List<Integer> values = new ArrayList<>();
		for (String item : toList(column)) {
			// Items are trimmed before parsing; an empty or non-numeric item throws
			// NumberFormatException.
			values.add(Integer.parseInt(item.trim()));
		}
		return values;
	}
}
