/*
 * Formats and parses the dates the screens show. The compact minute and day forms are forwarded to
 * app.core.DateUtils, and other patterns get locale-aware SimpleDateFormat instances.
 */
package app.util;

import app.core.DateUtils;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date text of the screens; route times are "yyyyMMddHHmm" (app.core.DateUtils). */
public class DateFormats {
    /**
     * One shared formatter, fixed to the locale at class load; SimpleDateFormat is not
     * thread-safe, so use it from one thread.
     */
    public static SimpleDateFormat dayFormatter = new SimpleDateFormat("MM/dd EEE", Locale.getDefault());

    public static Date parse(String text) {
        return DateUtils.parseMinute(text);
    }

    public static String formatCompact(Date date) {
        return DateUtils.formatMinute(date);
    }

    public static Date parseDate(String text) {
        return DateUtils.parseDay(text);
    }

    /** Name of the day's cache folder. */
    public static String formatDate(Date date) {
        return DateUtils.formatDay(date);
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String formatTime(Date date) {
        return format(date, "HH:mm");
    }

    /** to - from, in minutes. */
    public static int minutesBetween(Date from, Date to) {
        return DateUtils.minutesBetween(to, from);
    }

    /** Compares to the minute: 0 when both fall in the same minute. */
    public static int compareDates(Date a, Date b) {
        // The minute texts are fixed-width digits, so string order is time order; only the sign of
        // the result is meaningful. Example: 12:30:10 and 12:30:50 give 0.
        return DateUtils.formatMinute(a).compareTo(DateUtils.formatMinute(b));
    }
}
