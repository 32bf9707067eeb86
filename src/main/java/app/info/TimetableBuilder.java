/*
 * Turns one station's departures on a given way into an hour-by-hour timetable. collectMinutes
 * finds the active day for the chosen schedule, reads the range of timetable entries that the
 * station's link marks for that day, and gathers their start minutes. groupByHour then splits
 * those minutes into hour groups, each laid out in rows of six two-digit minute strings.
 */
package app.info;

import app.util.StringUtil;

import app.core.TransitData;

import network.Link;
import timetable.ScheduleEntry;

import java.util.ArrayList;
import java.util.List;

public class TimetableBuilder {
    // One row of up to six minute values
    public static class MinuteRow {
        public String minute1 = "";
        public String minute2 = "";
        public String minute3 = "";
        public String minute4 = "";
        public String minute5 = "";
        public String minute6 = "";

        /**
         * Takes the slice from rowIndex*6 to rowIndex*6+5 of minutes, and slots past the end stay
         * "". With eight minutes, row 1 puts items 6 and 7 in minute1 and minute2 and leaves the
         * other four empty.
         */
        public MinuteRow(List<String> minutes, int rowIndex) {
            if (rowIndex * 6 < minutes.size()) {
                this.minute1 = minutes.get(rowIndex * 6);
            }
            if (rowIndex * 6+1 < minutes.size()) {
                this.minute2 = minutes.get(rowIndex * 6+1);
            }
            if (rowIndex * 6+2 < minutes.size()) {
                this.minute3 = minutes.get(rowIndex * 6+2);
            }
            if (rowIndex * 6+3 < minutes.size()) {
                this.minute4 = minutes.get(rowIndex * 6+3);
            }
            if (rowIndex * 6+4 < minutes.size()) {
                this.minute5 = minutes.get(rowIndex * 6+4);
            }
            if (rowIndex * 6+5 < minutes.size()) {
                this.minute6 = minutes.get(rowIndex * 6+5);
            }
        }
    }

    public static class HourGroup {
        public String hour;
        public List<MinuteRow> rows = new ArrayList<>();

        public HourGroup(String time, List<String> minutes) {
            this.hour = time;
            // Rounds up so that a partial row is still shown. 13 minutes make 2 full rows plus 1,
            // so 3 rows. 12 make exactly 2, and none make 0.
            int rowCount = minutes.size() / 6 + (minutes.size() % 6 == 0 ? 0 : 1);
            for (int i = 0; i < rowCount; i++) {
                rows.add(new MinuteRow(minutes, i));
            }
        }
    }

    private static List<Integer> collectMinutes(int stationId, int wayId, int scheduleIndex) {
        List<Integer> minutes = new ArrayList<>();
        // The way's schedule id at scheduleIndex leads to a stop record. That record's active day
        // index, or -1 for none, selects which per-day indexes to use.
        int dayIndex = RouteLabels.findActiveDayIndex(RouteLabels.findStop(TransitData.getWay(wayId).scheduleIds.get(scheduleIndex)));
        if (dayIndex != -1) {
            Link link = RouteLabels.findByIds(stationId, wayId);
            if (link != null) {
                // For the chosen day the link gives the first and last timetable entry indexes.
                // Both ends are inclusive, and -1 at either end means no departures that day.
                int startIndex = link.forwardIndex.get(dayIndex);
                int endIndex = link.backwardIndex.get(dayIndex);
                if (startIndex != -1 && endIndex != -1) {
                    for (int j = startIndex; j <= endIndex; j++) {
                        ScheduleEntry entry = TransitData.getTimetableEntry(wayId, j);
                        // Missing entries are skipped, so the list can be shorter than the index
                        // range.
                        if (entry != null) {
                            minutes.add(entry.startMinute);
                        }
                    }
                }
            }
        }
        return minutes;
    }

    public static List<HourGroup> groupByHour(int stationId, int wayId, int scheduleIndex) {
        List<HourGroup> result = new ArrayList<>();
        List<Integer> minutes = collectMinutes(stationId, wayId, scheduleIndex);
        List<String> hours = new ArrayList<>();
        List<List<String>> hourMinutes = new ArrayList<>();
        for (Integer minute : minutes) {
            // Hours wrap at 24 and are not zero-padded, while minutes are padded to two digits.
            // Minute 1530 becomes hour "1" and minute "30".
            String hour = StringUtil.format("%d", (minute / 60) % 24);
            String m = StringUtil.format("%02d", minute % 60);
            // Groups follow the order in which hours first appear, not numeric order. A wrapped
            // hour joins any earlier group with the same text, so minutes 60 and 1500 both go to
            // hour "1".
            if (!hours.contains(hour)) {
                hours.add(hour);
                List<String> item = new ArrayList<>();
                hourMinutes.add(item);
            }
            hourMinutes.get(hours.indexOf(hour)).add(m);
        }

        for (int i = 0; i < hours.size(); i++) {
            result.add(new HourGroup(hours.get(i), hourMinutes.get(i)));
        }
        return result;
    }
}
