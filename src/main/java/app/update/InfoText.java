/*
 * Turns codes into display text by looking up each code's uno row in TransitData and picking the
 * name for the current language. The typed helpers first map a station, line, way or schedule to
 * the code used as the uno key.
 */
package app.update;

import app.core.TransitData;
import app.model.LineDetail;
import app.util.StringUtil;
import timetable.Schedule;

/**
 * Display names of stations, lines, ways and schedules, from their uno rows in the current
 * language (TransitData.pickLocalizedName).
 */
public class InfoText {
    /** Name for a station, line, way or schedule code; the code itself when it has no uno row. */
    public static String nameOf(String code) {
        // A null or empty code gives "" without a lookup.
        if (StringUtil.isEmpty(code)) {
            return "";
        }
        LineDetail uno = TransitData.findUnoByName(code);
        // A code with no uno row is shown as the code itself rather than failing.
        return uno == null ? code : TransitData.pickLocalizedName(uno.nameCn, uno.nameTw, uno.displayName);
    }

    /** Name of a chosen station; "" when none is chosen. */
    public static String stationLabel(LineDetail station) {
        return station == null ? "" : nameOf(station.code);
    }

    public static String stationName(int station) {
        // The station's name field is its uno key.
        return nameOf(TransitData.getStation(station).name);
    }

    /** The text a station is searched by. */
    public static String searchName(String code) {
        return nameOf(code);
    }

    public static String lineName(int line) {
        return nameOf(TransitData.getLine(line).unoCode);
    }

    /** Direction title, with its direction word ("For ...", "...方向"). */
    public static String getWayName(int way) {
        return nameOf(TransitData.getWay(way).code);
    }

    public static String titleOf(Schedule schedule) {
        return nameOf(schedule.id);
    }

    /** The station's name in the city's second language (Lang.secondary), or "". */
    public static String getHeaderSub(int station) {
        // Only "cn", "tw" and "en" select a name; any other value, or null, gives "".
        String secondary = TransitData.currentLang.secondary;
        LineDetail uno = TransitData.getUnoByStation(station);
        if (StringUtil.isEqual(secondary, "cn")) {
            return uno.nameCn;
        } else if (StringUtil.isEqual(secondary, "tw")) {
            return uno.nameTw;
        } else if (StringUtil.isEqual(secondary, "en")) {
            return uno.displayName;
        }
        return "";
    }
}
