/*
 * Formats a station count followed by its localized unit from TransitData, and copies a string
 * list into an array.
 */
package app.util;

import app.core.TransitData;
import java.util.List;

public class TimeFormat {
    /** A count of stations ridden, with its localized unit. */
    public static String format(int count) {
        return StringUtil.format("%d%s", count, TransitData.getLangName("RouteStop"));
    }

    public static String[] toArray(List<String> list) {
        return list.toArray(new String[0]);
    }
}
