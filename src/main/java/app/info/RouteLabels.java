/*
 * Builds a per-station timetable summary and localized direction text. groupLines walks each
 * line's ways (Group) that pass the station and pairs each way with the Link leaving that station.
 * Every scheduled id of a way becomes a Label with a title and a first-to-last time range for the
 * schedule's first active day. The other helpers find schedules, links and list positions by
 * linear search over TransitData, and format titles with the locale's direction word.
 */
package app.info;

import android.text.SpannableStringBuilder;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.AppConfig;
import app.util.AppContext;
import app.util.StringUtil;

import com.jalvovia.metromantb.R;

import java.util.ArrayList;
import java.util.List;

import network.Group;
import model.Line;
import network.Link;

import timetable.Schedule;
import timetable.ScheduleEntry;

import app.core.TransitData;
import app.update.AppPreferences;
import app.update.InfoText;
import app.update.ResultStore;

public class RouteLabels {

    /**
     * The title is always set; the range stays empty when no span can be derived.
     */
    public static class Label {
        public String title = "";
        public String range = "";
    }

    public static class RouteInfo {
        public Group route;
        public List<Label> labels = new ArrayList<>();
        public RouteInfo(Group route, List<Label> labels) {
            this.route  = route;
            this.labels.addAll(labels);
        }
    }

    public static class LineGroup {
        public Line line;
        public List<RouteInfo> routes = new ArrayList<>();
        public LineGroup(Line line, List<RouteInfo> routes) {
            this.line   = line;
            this.routes.addAll(routes);
        }
    }

    public static List<LineGroup> groupLines(int stationId) {
        List<LineGroup> result = new ArrayList<>();
        for (Line line : ResultStore.lines) {
            List<RouteInfo> routes = new ArrayList<>();
            for (Group w : TransitData.ways) {
                // A way counts only if it belongs to this line, passes the station and has a Link
                // starting there; lines with no such way are left out, and result order follows
                // ResultStore.lines.
                if (w.lineId != line.id) continue;
                if (!w.stationIds.contains(stationId)) continue;
                Link l = findByIds(stationId, w.id);
                if (l == null) continue;
                routes.add(buildRoute(w, l));
            }
            if (!routes.isEmpty())
                result.add(new LineGroup(line, routes));
        }
        return result;
    }

    private static RouteInfo buildRoute(Group way, Link link) {
        List<Label> labels = new ArrayList<>();
        for (String uno : way.scheduleIds) {
            Schedule c = findStop(uno);
            // Ids without a schedule add no label, which keeps label positions aligned with
            // scheduleIndex.
            if (c == null) continue;
            labels.add(buildLabel(way, link, c));
        }
        return new RouteInfo(way, labels);
    }

    private static Label buildLabel(Group way, Link link, Schedule c) {
        Label row = new Label();
        row.title = InfoText.titleOf(c);

        int day   = findActiveDayIndex(c);
        if (day == -1) return row;

        // Both Link index lists are indexed by day: forward gives the first timetable entry,
        // backward the last, and -1 in either leaves the range empty.
        int start = link.forwardIndex.get(day);
        int end   = link.backwardIndex.get(day);
        if (start == -1 || end == -1) return row;

        ScheduleEntry st = TransitData.getTimetableEntry(way.id, start);
        ScheduleEntry ed   = TransitData.getTimetableEntry(way.id, end);
        row.range = StringUtil.format("%s ~ %s",
                formatTime(st.startMinute),
                formatTime(ed.startMinute));
        return row;
    }

    // Minutes since midnight as HH:mm, wrapped to one day.
    private static String formatTime(int t) {
        // Values past one day wrap: 1530 minutes becomes 90, printed as 01:30.
        t = t % (24 * 60);
        return StringUtil.format("%02d:%02d", t / 60, t % 60);
    }

    public static int findActiveDayIndex(Schedule c) {
        // The first flag equal to "1" wins, so a schedule marked for days 2 and 5 yields 2; none
        // marked gives -1.
        if      (StringUtil.isEqual("1", c.day0)) return 0;
        else if (StringUtil.isEqual("1", c.day1)) return 1;
        else if (StringUtil.isEqual("1", c.day2)) return 2;
        else if (StringUtil.isEqual("1", c.day3)) return 3;
        else if (StringUtil.isEqual("1", c.day4)) return 4;
        else if (StringUtil.isEqual("1", c.day5)) return 5;
        else if (StringUtil.isEqual("1", c.day6)) return 6;
        else if (StringUtil.isEqual("1", c.day7)) return 7;
        else if (StringUtil.isEqual("1", c.day8)) return 8;
        else if (StringUtil.isEqual("1", c.day9)) return 9;
        return -1;
    }

    public static Schedule findStop(String uno) {
        for (Schedule c : TransitData.schedules) {
            if (StringUtil.isEqual(c.id, uno)) return c;
        }
        return null;
    }

    /**
     * Index in way.scheduleIds of the position-th id that has a schedule, the order in which the
     * time rows and the schedule dialog list them.
     */
    public static int scheduleIndex(Group way, int position) {
        int index = 0;
        for (; index < way.scheduleIds.size(); index++) {
            // Because of &&, position counts down only on ids with a schedule. For ids [a,b,c]
            // with b unscheduled, position 1 passes a (1 to 0), skips b untouched and stops at c,
            // returning 2; a position past the last scheduled id returns the list size.
            if (findStop(way.scheduleIds.get(index)) != null && position-- == 0) break;
        }
        return index;
    }

    public static Link findByIds(int stationId, int wayId) {
        for (Link l : TransitData.links) {
            if (l.fromStation == stationId && l.way == wayId) return l;
        }
        return null;
    }

    public static String getDirectionWord() {
        // The Chinese-region check takes priority over Japanese; the English word's trailing space
        // becomes the separator when it is prefixed.
        return
                AppPreferences.isChineseRegion()
                        ? "方向"
                        : AppPreferences.isJapanese()
                        ? "行"
                        : "For ";
    }

    public static String stripDirection(String title) {
        String word = getDirectionWord();
        // Chinese and Japanese titles carry the word as a suffix, others as a prefix, so "For
        // Central" becomes "Central"; a title without the word comes back unchanged.
        if      (AppPreferences.isChineseRegion ()) {
            if (title.endsWith(word))
                return title.substring(0, title.length() - word.length());
        }
        else if (AppPreferences.isJapanese  ()) {
            if (title.endsWith(word))
                return title.substring(0, title.length() - word.length());
        }
        else {
            if (title.startsWith(word))
                return title.substring(word.length(), title.length());
        }
        return title;
    }

    public static void setDirectionText(TextView view, String dirText) {

        String stripped  = stripDirection(dirText);
        String directionWord   = getDirectionWord();

        CharSequence spanResId;
        // Only when the word was found is the text rebuilt with the word in the sub color: after
        // the name and a space for Chinese or Japanese, before it otherwise.
        if (!StringUtil.isEqual(stripped, dirText)) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if (
                        AppPreferences.isChineseRegion()
                    || AppPreferences.isJapanese()
            ) {
                AppConfig.appendSpan(ssb, stripped, 16, null);
                AppConfig.appendSpan(ssb, " ", 16, null);
                AppConfig.appendSpan(ssb, directionWord, 16, ContextCompat.getColor(AppContext.get(), R.color.metroman_info_sub));
            } else {
                AppConfig.appendSpan(ssb, directionWord, 16, ContextCompat.getColor(AppContext.get(), R.color.metroman_info_sub));
                AppConfig.appendSpan(ssb, stripped, 16, null);
            }
            spanResId = ssb;
        } else spanResId = dirText;
        view.setText(spanResId);
    }
}
