/*
 * Formats and parses dates as minute ("yyyyMMddHHmm") or day ("yyyyMMdd") strings through two
 * shared static formatters, and does minute arithmetic and weekday indexing on Date values. Parse
 * helpers return null when the text cannot be parsed.
 */
package app.core;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static SimpleDateFormat minuteFormat = new SimpleDateFormat(
			"yyyyMMddHHmm");
	public static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");

	public static Date addMinutes(Date date, int minutes) {
		// The 60000L literal makes the product a long, so large minute counts do not overflow int.
		return new Date(date.getTime() + minutes * 60000L);
	}

	public static String formatDay(Date date) {
		return dayFormat.format(date);
	}

	public static String formatMinute(Date date) {
		return minuteFormat.format(date);
	}

	/**
	 * Return an integer where [0,7) represents [Monday, Tuesday, ..., Sunday]
	 */
	public static int weekdayIndex(Date date) {
		final Calendar c = Calendar.getInstance();
		c.setTime(date);
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); adding 5 mod 7 maps Monday 2 to 0 and
		// Sunday 1 to 6.
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	/**
	 * Return a - b in minutes
	 */
	public static int minutesBetween(Date a, Date b) {
		long delta = a.getTime() - b.getTime();
		// Integer division truncates toward zero; for example, a delta of -90000 ms gives -1.
		return (int) (delta / 60000);
	}

	public static Boolean isBlank(String s) {
		return s == null || s.length() == 0;
	}

	public static Date parseDay(String s) {
		Date result = null;
		try {
			// On a parse failure the stack trace is printed and null is returned.
			result = dayFormat.parse(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static int weekdayIndexOf(String ymd) {
		return weekdayIndex(parseDay(ymd));
	}

	public static Date parseMinute(String s) {
		Date result = null;
		try {
			result = minuteFormat.parse(s);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
