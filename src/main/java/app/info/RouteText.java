/*
 * Turns the route search results held in ResultStore into display and share text, and starts new
 * searches. Most text methods read the shown route through currentRoute, so ResultStore.results,
 * resultIndex, both stations and timeDate must be set first. Styled text is built one span at a
 * time through AppConfig.appendSpan, each with a size and an optional color. transferText and
 * journeyLegText can color a figure when isBestOfRoute finds no result lower in it. searchResults
 * records the stations, builds a key from the search state with searchCode and hands the work to
 * one of two route builders.
 */
package app.info;

import android.graphics.Color;
import android.text.SpannableStringBuilder;

import app.util.AppConfig;
import app.util.DateFormats;
import app.util.StringUtil;
import app.util.TimeFormat;

import app.core.RouteBuilder;
import app.core.RouteFinder;
import app.core.ServiceState;
import app.core.TransitData;

import app.update.AppPreferences;
import app.update.InfoText;
import app.update.ResultStore;

import app.model.LineDetail;
import model.Station;

import app.route.Leg;
import app.route.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless helpers. Everything they read comes from the static fields of ResultStore and
 * TransitData, so each result reflects whatever search state is current at the call.
 */
public class RouteText {
    //Line
    public static int lineColor(String name) {
        // The line record is looked up by name. Its color text is used when present; otherwise a
        // fixed opaque color is returned.
        LineDetail lineDetail = TransitData.findUnoByName(name);
        String color = lineDetail.color;
        if (StringUtil.isEmpty(color)) {
            return Color.argb(255, 59, 89, 152);
        }
        else {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on other text.
            return Color.parseColor(color);
        }
    }

    //Route
    public static Route currentRoute() {
        // The shown route is the one at ResultStore.resultIndex. An index outside
        // ResultStore.results throws from List.get.
        return routeAt(ResultStore.resultIndex);
    }

    public static Route routeAt(int index) {
        return ResultStore.results.get(index);
    }

    /**
     * Builds "Departure→Arrival" from the localized names of the two search stations, with no
     * spaces around the arrow. Used by shareTitle and routeHeader.
     */
    private static String routeSummary() {
        return StringUtil.format("%s%s%s", InfoText.nameOf(ResultStore.depStation.code), "→", InfoText.nameOf(ResultStore.arrStation.code));
    }

    public static String routeTitle() {
        Route route = currentRoute();
        String prefix = TransitData.getLangName("Route");
        // route.departTime is parsed and then reformatted with the localized month-day pattern, so
        // the title carries no year. For route number 2 the result is the prefix, the separator,
        // "2 - " and the date.
        String time = DateFormats.format(DateFormats.parse(route.departTime), TransitData.getLangName("FormatMD"));
        return StringUtil.format("%s%s%s - %s", prefix, ResultStore.separator(), route.number, time);
    }

    /**
     * Produces plain text with one item per line: the app name, the full date, then three lines
     * for each leg (a ■ station line, a ↓ time range and a ↓ line name), then the ■ destination, a
     * "---" divider and the transfer and fare summary.
     */
    public static String shareText() {
        List<String> list = new ArrayList<>();
        list.add("MetroMan");
        Route route = currentRoute();
        String time = DateFormats.format(DateFormats.parse(route.departTime), TransitData.getLangName("FormatYMD"));
        list.add(time);
        for (int i = 0; i < route.legs.size(); i++) {
            Leg leg = route.legs.get(i);
            String station = StringUtil.format("■%s", InfoText.nameOf(leg.fromStation));
            list.add(station);
            String times = StringUtil.format("↓ %s--%s", timeLabel(leg.departTime), timeLabel(leg.arriveTime));
            list.add(times);
            String line;
            // The line code is added in parentheses only when its localized name is not empty,
            // giving "↓ Line" or "↓ Line(Code)".
            if (StringUtil.isEmpty(InfoText.nameOf(leg.lineCode))) {
                line = StringUtil.format("↓ %s", InfoText.nameOf(leg.line));
            }
            else {
                line = StringUtil.format("↓ %s(%s)", InfoText.nameOf(leg.line), InfoText.nameOf(leg.lineCode));
            }
            list.add(line);
        }
        // The closing station is taken from the search's arrival station, not from the last leg's
        // toStation.
        String terminal = StringUtil.format("■%s", InfoText.nameOf(ResultStore.arrStation.code));
        list.add(terminal);
        list.add("---");
        // Passing false turns off best-value coloring, and toString drops the spans, leaving only
        // the characters.
        String routeInfo = transferText(route, false).toString();
        list.add(routeInfo);
        return StringUtil.join(list, "\n");
    }

    public static String shareTitle() {
        String prefix = "[MetroMan]";
        String title = routeSummary();
        return StringUtil.format("%s%s", prefix, title);
    }

    /**
     * Skips leg 0, so the departure station is left out and each later leg contributes the station
     * it starts from. A one-leg route gives an empty list. For legs A→B, B→C and C→D the list is
     * B, C.
     */
    public static List<Station> intermediateStations() {
        List<Station> stations = new ArrayList<>();
        Route route = currentRoute();
        for (int i = 1; i < route.legs.size(); i++) {
            Leg leg = route.legs.get(i);
            Station station = TransitData.findStationByName(leg.fromStation);
            stations.add(station);
        }
        return stations;
    }

    /**
     * Lists the start of every leg followed by its stops, and adds an end station only for the
     * last leg. A station shared by consecutive legs is therefore taken from the next leg's
     * fromStation. Two legs A[s1]→B and B[s2]→C give A, s1, B, s2, C. Zero legs give an empty
     * list.
     */
    public static List<Station> routeStations() {
        List<Station> stations = new ArrayList<>();
        Route route = currentRoute();
        for (int i = 0; i < route.legs.size(); i++) {
            Leg leg = route.legs.get(i);
            Station station = TransitData.findStationByName(leg.fromStation);
            stations.add(station);
            for (int j = 0; j < leg.stops.size(); j++) {
                Station stop = TransitData.findStationByName(leg.stops.get(j));
                stations.add(stop);
            }
            if (i == route.legs.size() - 1) {
                Station destination = TransitData.findStationByName(leg.toStation);
                stations.add(destination);
            }
        }
        return stations;
    }

    /**
     * Two lines of styled text: the station summary at size 16, then the search date label in
     * year-month-day form at size 14. The newline span between them also carries size 16.
     */
    public static SpannableStringBuilder routeHeader() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String routeSummary = routeSummary();
        int routeSummarySize = 16;
        AppConfig.appendSpan(builder, routeSummary, routeSummarySize, null);
        String newline = "\n";
        int newlineSize = 16;
        AppConfig.appendSpan(builder, newline, newlineSize, null);
        String dateLabel = dateLabel(false);
        int dateLabelSize = 14;
        AppConfig.appendSpan(builder, dateLabel, dateLabelSize, null);
        return builder;
    }

    /**
     * Every span is grey at size 14. Legs from index 1 on add their start station, so three legs
     * starting at A, B and C give ShortDep→B→C→ShortArr. One leg gives ShortDep→ShortArr.
     */
    public static SpannableStringBuilder shortRouteText(Route route) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int grey = Color.parseColor("#616161");
        String departure = TransitData.getLangName("ShortDep");
        int departureSize = 14;
        AppConfig.appendSpan(builder, departure, departureSize, grey);
        String line = "→";
        int lineSize = 14;
        AppConfig.appendSpan(builder, line, lineSize, grey);
        for (int i = 1; i < route.legs.size(); i++) {
            Leg leg = route.legs.get(i);
            String stationName = InfoText.nameOf(leg.fromStation);
            int stationNameSize = 14;
            AppConfig.appendSpan(builder, stationName, stationNameSize, grey);
            AppConfig.appendSpan(builder, line, lineSize, grey);
        }
        String arrival = TransitData.getLangName("ShortArr");
        int arrivalSize = 14;
        AppConfig.appendSpan(builder, arrival, arrivalSize, grey);
        return builder;
    }

    /**
     * Shows the line name at size 16 and an optional line code on its own line. A last grey line
     * joins the leg's duration and the formatted count with "  |  ".
     */
    public static SpannableStringBuilder segmentText(Leg leg) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int grey = Color.parseColor("#616161");
        String line = InfoText.nameOf(leg.line);
        int lineSize = 16;
        AppConfig.appendSpan(builder, line, lineSize, null);
        String detail = InfoText.nameOf(leg.lineCode);
        if (!StringUtil.isEmpty(detail)) {
            String newline = "\n";
            int newlineSize = 14;
            AppConfig.appendSpan(builder, newline, newlineSize, null);
            int detailSize = 14;
            AppConfig.appendSpan(builder, detail, detailSize, null);
        }
        String newline = "\n";
        int newlineSize = 14;
        AppConfig.appendSpan(builder, newline, newlineSize, null);
        // The minutes between the leg's departure and arrival feed formatDuration. leg.count must
        // parse as an int, or Integer.parseInt throws NumberFormatException.
        String duration = formatDuration(DateFormats.minutesBetween(DateFormats.parse(leg.departTime), DateFormats.parse(leg.arriveTime)));
        String info = duration + "  |  " + TimeFormat.format(Integer.parseInt(leg.count));
        int durationSize = 14;
        AppConfig.appendSpan(builder, info, durationSize, grey);
        return builder;
    }

    /**
     * Reads "dep → arr  (duration)" at size 20, with the duration at size 16. includeTransfer is
     * unboxed, so passing null throws NullPointerException.
     */
    public static SpannableStringBuilder journeyLegText(Route route, Boolean includeTransfer) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String departure = timeLabel(route.departTime);
        String arrow = "→";
        String line = StringUtil.format("%s%s%s", " ", arrow, " ");
        int textSize = 20;
        AppConfig.appendSpan(builder, departure, textSize, null);
        AppConfig.appendSpan(builder, line, textSize, null);
        String arrival = timeLabel(route.arriveTime);
        Integer arrivalColor = null;
        // The arrival time turns orange only when highlighting is on and no result arrives
        // earlier. A tie keeps the highlight.
        if(includeTransfer && isBestOfRoute(route, 1)){
            arrivalColor = Color.parseColor("#FF6F00");
        }
        AppConfig.appendSpan(builder, arrival, textSize, arrivalColor);

        String space = "  ";
        AppConfig.appendSpan(builder, space, textSize, null);
        // route.totalMinutes is parsed as a whole number of minutes.
        String duration = formatDuration(Integer.parseInt(route.totalMinutes));
        String time = StringUtil.format("(%s)", duration);
        AppConfig.appendSpan(builder, time, 16, null);
        return builder;
    }

    /**
     * Builds "Transfer: N unit  Fare: unit amount  cost" at size 16. With includeTransfer set, the
     * transfer count and the fare are each colored orange on their own when no result beats this
     * route on that figure.
     */
    public static SpannableStringBuilder transferText(Route route, Boolean includeTransfer) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        String colon = ResultStore.decorate(":", false, true);
        String transferLabel = TransitData.getLangName("Transfer");
        int textSize = 16;
        AppConfig.appendSpan(builder, transferLabel, textSize, null);
        AppConfig.appendSpan(builder, colon, textSize, null);

        int highlightColor = Color.parseColor("#FF6F00");
        Integer figureColor = null;
        if (includeTransfer && isBestOfRoute(route, 3)) {
            figureColor = highlightColor;
        }
        // route.transfers is appended as stored text. It is parsed only inside isBestOfRoute, and
        // only when includeTransfer is true.
        AppConfig.appendSpan(builder, route.transfers, textSize, figureColor);

        String transferUnit = TransitData.getLangName("TransferTime");
        AppConfig.appendSpan(builder, transferUnit, textSize, figureColor);

        String space = "  ";
        AppConfig.appendSpan(builder, space, textSize, null);

        String fareLabel = TransitData.getLangName("Fare");
        AppConfig.appendSpan(builder, fareLabel, textSize, null);
        AppConfig.appendSpan(builder, colon, textSize, null);

        // Reset so that the fare color depends only on the fare check and does not carry over the
        // transfer color.
        figureColor = null;
        if (includeTransfer && isBestOfRoute(route, 2)) {
            figureColor = highlightColor;
        }
        // The current city's fare unit is placed before the amount.
        String fareUnit = TransitData.currentCityData.fareUnit;
        AppConfig.appendSpan(builder, fareUnit, textSize, figureColor);

        AppConfig.appendSpan(builder, route.fare, textSize, figureColor);

        AppConfig.appendSpan(builder, space, textSize, null);

        // route.cost is parsed as an int before TimeFormat.format. A non-numeric value throws
        // NumberFormatException.
        String duration = TimeFormat.format(Integer.parseInt(route.cost));
        AppConfig.appendSpan(builder, duration, textSize, null);

        return builder;
    }

    // type 1: arrival time, 2: fare, 3: transfers; true if no other route is lower
    private static boolean isBestOfRoute(Route route, int type) {
        // The loop also visits route itself, which compares equal, and a tie never returns false,
        // so several results can all be best. Fares 3, 4 and 3 make both routes with fare 3 best.
        // An unknown type or an empty results list returns true. Values are parsed on each pass,
        // and a non-numeric one throws NumberFormatException.
        for (Route item : ResultStore.results) {
            if (type == 1) {
                if (Long.parseLong(item.arriveTime) < Long.parseLong(route.arriveTime)) {
                    return false;
                }
            }
            else if (type == 2) {
                if (Double.parseDouble(item.fare) < Double.parseDouble(route.fare)) {
                    return false;
                }
            }
            else if (type == 3) {
                if (Integer.parseInt(item.transfers) < Integer.parseInt(route.transfers)) {
                    return false;
                }
            }
        }

        return true;
    }

    // Key of the search: city, date, both stations and a rule code for search type and option
    private static String searchCode() {
        String city = TransitData.currentCityData.code;
        String date = DateFormats.formatCompact(ResultStore.timeDate);
        String sta = ResultStore.depStation.code;
        String dest = ResultStore.arrStation.code;
        String rule = "";
        // timeMode picks the middle digit and routeOption picks the last digit: 0 gives 1 and any
        // other value gives 2. So mode 1 with option 0 gives "V011". Mode 4 reuses the mode 0
        // codes, and any other mode leaves the rule empty.
        int mode = ResultStore.timeMode;
        if (mode == 0) {
            if (ResultStore.routeOption == 0) {
                rule = "V001";
            }
            else {
                rule = "V002";
            }
        }
        else if (mode == 1) {
            if (ResultStore.routeOption == 0) {
                rule = "V011";
            }
            else {
                rule = "V012";
            }
        }
        else if (mode == 2) {
            if (ResultStore.routeOption == 0) {
                rule = "V021";
            }
            else {
                rule = "V022";
            }
        }
        else if (mode == 3) {
            if (ResultStore.routeOption == 0) {
                rule = "V031";
            }
            else {
                rule = "V032";
            }
        }
        else if (mode == 4) {
            if (ResultStore.routeOption == 0) {
                rule = "V001";
            }
            else {
                rule = "V002";
            }
        }

        // The pieces are joined with no separator and the whole key is then upper-cased, so
        // lower-case city or station codes give the same key as upper-case ones.
        String queryCode = StringUtil.format("%s%s%s%s%s", city, date, sta, dest, rule);
        return queryCode.toUpperCase();
    }

    /**
     * Looks only at the characters at index 2 and 3 of leg.line. A line shorter than four
     * characters throws StringIndexOutOfBoundsException.
     */
    public static boolean isWlLine(Leg leg) {
        String step = leg.line.substring(2, 4);
        return StringUtil.isEqual(step, "WL");
    }

    /**
     * An out-of-range index, including one past the last leg, gives false instead of throwing.
     * This lets isSkippable look ahead without its own checks.
     */
    public static boolean isWlAt(Route route, int index) {
        if (index < 0 || index > route.legs.size() - 1) {
            return false;
        }
        return isWlLine(route.legs.get(index));
    }

    /**
     * True only when the leg's fare text is exactly "0". "0.0" or a padded value does not count.
     */
    public static boolean isClosedStop(Leg leg) {
        return StringUtil.isEqual(leg.fare, "0");
    }

    public static boolean isClosedAt(Route route, int index) {
        if (index < 0 || index > route.legs.size() - 1) {
            return false;
        }
        return isClosedStop(route.legs.get(index));
    }

    /**
     * The last leg is never skippable. If the next leg passes isWlLine, the result is true only
     * when that leg has fare "0", is not the last leg, and the leg after it also has fare "0".
     * Otherwise the result is whether the next leg has fare "0". With legs [any, WL "0", "0"],
     * index 0 gives true, while [any, WL "0"] gives false.
     */
    public static boolean isSkippable(Route route, int index) {
        if (isLastStop(route, index)) {
            return false;
        }

        if (isWlAt(route, index + 1)) {
            if (isClosedAt(route, index + 1)) {
                if (!isLastStop(route, index + 1)) {
                    return isClosedAt(route, index + 2);
                }
            }
            return false;
        }

        return isClosedAt(route, index + 1);
    }

    private static boolean isLastStop(Route route, int index) {
        return index == route.legs.size() - 1;
    }

    public static boolean isFirstStop() {
        return ResultStore.resultIndex == 0;
    }

    /**
     * With an empty results list this compares resultIndex with -1.
     */
    public static boolean isLastRoute() {
        return ResultStore.resultIndex == ResultStore.results.size()-1;
    }

    public static String timeLabel(String text) {
        return DateFormats.formatTime(DateFormats.parse(text));
    }

    /**
     * Shows hours only, minutes only, or both, with each number followed by
     * ResultStore.separator() and the localized unit. 45 gives 45 minutes, 120 gives 2 hours, and
     * 135 gives 2 hours and 15 minutes joined by the separator. Zero gives 0 with the minute unit.
     */
    private static String formatDuration(int minutes) {
        String separator = ResultStore.separator();
        String hourUnit = TransitData.getLangName("Hour");
        String minuteUnit = TransitData.getLangName("Minute");
        String pattern = "%s%s%s";
        String hours = StringUtil.format(pattern, (minutes/60), separator, hourUnit);
        String mins = StringUtil.format(pattern, (minutes%60), separator, minuteUnit);
        String text = hours;
        if ((minutes / 60) == 0) {
            text = mins;
        }
        else if ((minutes % 60) != 0) {
            text = StringUtil.format(pattern, hours, separator, mins);
        }
        return text;
    }

    /**
     * monthDay selects the month-day format over year-month-day. A null date leaves both parts
     * empty, so the label starts with spaces. Types 2 and 3 omit the time, and an unknown type
     * returns "".
     */
    public static String dateLabel(boolean monthDay) {
        String date = "";
        String time = "";
        if (ResultStore.timeDate != null) {
            date = DateFormats.format(ResultStore.timeDate, TransitData.getLangName(monthDay ? "FormatMD" : "FormatYMD"));
            time = DateFormats.formatTime(ResultStore.timeDate);
        }
        String label = "";
        int searchMethod = ResultStore.timeMode;
        // Mode 4 is labeled like mode 0, which matches how searchCode treats it.
        if (searchMethod == 0 || searchMethod == 4) {
            label = StringUtil.format("%s %s %s", date, time, TransitData.getLangName("SearchTypeDep"));
        }
        else if (searchMethod == 1) {
            label = StringUtil.format("%s %s %s", date, time, TransitData.getLangName("SearchTypeArr"));
        }
        else if (searchMethod == 2) {
            label = StringUtil.format("%s %s", date, TransitData.getLangName("SearchTypeFirst"));
        }
        else if (searchMethod == 3) {
            label = StringUtil.format("%s %s", date, TransitData.getLangName("SearchTypeLast"));
        }
        return label;
    }

    public static List<Route> searchResults() {
        // Both stations go into history and preferences are synced before any search runs.
        AppPreferences.addHistoryStation(ResultStore.depStation.code);
        AppPreferences.addHistoryStation(ResultStore.arrStation.code);
        AppPreferences.syncSearchFromState();

        TransitData.buildWayStops();
        // ServiceState is given the search key before reverseSort is read, so the branch below
        // sees the state left by that call.
        ServiceState.parseRecord(searchCode());

        if (ServiceState.reverseSort) {
            return new RouteFinder().run();
        }
        else {
            return new RouteBuilder().build();
        }
    }
}
