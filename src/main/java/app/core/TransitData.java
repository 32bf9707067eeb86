/*
 * Holds one city's transit network in static tables and answers timetable questions over it. init
 * clears the tables, stores the city, language and directory settings, then loads the city and
 * language tables from mmDir and everything else from dataDir. Each loader reads its file only
 * while its list is empty, so the clear-then-load order in init is what makes a reload happen.
 * initData copies a schedule offset and count onto each way, and buildWayStops then reads each
 * way's own timetable into way.entries. findEarliestTrip, findLatestTrip and the min/max link-time
 * helpers search those entries through each link's per-day-type forward and backward indices, so
 * they need init and buildWayStops to have run first.
 */
package app.core;

import fare.Connection;
import info.StationDetails;
import network.Group;
import network.Lang;
import model.Line;
import app.model.LineDetail;
import network.Link;
import model.Station;
import network.Transfer;
import app.geo.LatLngPath;
import path.RailPath;
import timetable.Schedule;
import timetable.ScheduleEntry;
import timetable.WaySchedule;
import timetable.WayTrain;
import app.util.AppContext;
import app.util.FileUtil;
import app.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TransitData {

    // 城市与资源
    public static String currentCity = "";
    /**
     * Language code chosen at init; it sets which column of the language table fills langNames,
     * and which Lang becomes currentLang.
     */
    public static String langCode = "";
    /**
     * mmDir holds mmcity.csv and mmlang.csv; dataDir holds every other CSV, including each way's
     * timetable file.
     */
    public static String mmDir = "";
    public static String dataDir = "";

    // 城市表
    public static List<ParsedRecord> cities = new ArrayList<>();
    /**
     * The record in cities whose code equals currentCity, or null when none matches; set by
     * loadCities.
     */
    public static ParsedRecord currentCityData = null;

    // 语言名称表
    public static List<String> langCodes = new ArrayList<>();
    /**
     * langNamesList holds the values of the LangName row; the three maps key each language-table
     * row by its first field.
     */
    public static List<String> langNamesList = new ArrayList<>();
    public static HashMap<String, String> langNames = new HashMap<>();
    public static HashMap<String, String> langNamesSecond = new HashMap<>();
    public static HashMap<String, String> langNamesThird = new HashMap<>();

    // 数据表
    public static List<Lang> langs = new ArrayList<>();
    /**
     * Line details from uno.csv, found by findUnoByName through their code.
     */
    public static List<LineDetail> unos = new ArrayList<>();
    public static List<Station> stations = new ArrayList<>();
    public static List<Line> lines = new ArrayList<>();
    public static List<Group> ways = new ArrayList<>();
    public static List<Link> links = new ArrayList<>();
    public static List<Transfer> transferFroms = new ArrayList<>();
    public static List<Transfer> transferTos = new ArrayList<>();
    /**
     * Set by loadAll from langCode; pickLocalizedName reads its fields, so any call that reaches
     * it needs loadAll to have found a match.
     */
    public static Lang currentLang = null;

    // 车费表
    public static List<Connection> fares = new ArrayList<>();

    // 时间表
    public static List<String> workdays = new ArrayList<>();
    public static List<String> beforeHolidays = new ArrayList<>();
    public static List<String> holidays = new ArrayList<>();
    public static List<Schedule> schedules = new ArrayList<>();
    public static List<WaySchedule> waySchedules = new ArrayList<>();
    public static List<WayTrain> wayTrains = new ArrayList<>();
    /**
     * Set by buildWayStops and cleared by resetWayStops; nothing in this class reads it.
     */
    public static boolean wayStopsBuilt = false;

    // 线路表
    public static List<RailPath> railPaths = new ArrayList<>();
    /**
     * Point paths that railPaths address by their startIndex..endIndex ranges.
     */
    public static List<LatLngPath> latLngPaths = new ArrayList<>();

    // 信息表
    public static List<StationDetails> infoCn = new ArrayList<>();
    public static List<StationDetails> infoTw = new ArrayList<>();
    public static List<StationDetails> infoEn = new ArrayList<>();

    /**
     * Resolves the station's name as a line-detail code; returns null when the name is empty or
     * has no match.
     */
    public static LineDetail getUnoByStation(int stationIndex) {
        Station station = getStation(stationIndex);
        return findUnoByName(station.name);
    }

    /**
     * Indexes straight into the way's entries, which hold data only after buildWayStops has filled
     * them.
     */
    public static ScheduleEntry getTimetableEntry(int wayIndex, int stopIndex) {
        List<ScheduleEntry> stops = getWayStops(wayIndex);
        return stops.get(stopIndex);
    }

    /**
     * backwardIndex is read at the given day type; -1 means the link has no entry for that day,
     * and the method returns null.
     */
    private static ScheduleEntry findLinkStopAt(Link link, int index) {
        int track = link.backwardIndex.get(index);
        if (track != -1) {
            Group way = getWay(link.way);
            return way.entries.get(track);
        }
        return null;
    }

    /**
     * End minute of the link's backward entry for the day type, or -1 when there is none;
     * computeLinkTimeMax relies on that -1.
     */
    private static int getLinkArrivalMinute(Link link, int index) {
        ScheduleEntry stop = findLinkStopAt(link, index);
        return stop != null ? stop.endMinute : -1;
    }

    public static List<ScheduleEntry> getWayStops(int wayIndex) {
        Group way = getWay(wayIndex);
        return way.entries;
    }

    /**
     * Same lookup as findLinkStopAt, but through forwardIndex.
     */
    private static ScheduleEntry findLinkStopByIndex(Link link, int index) {
        int track = link.forwardIndex.get(index);
        if (track != -1) {
            Group way = getWay(link.way);
            return way.entries.get(track);
        }
        return null;
    }

    /**
     * Start minute of the link's forward entry for the day type, or -1 when there is none.
     */
    private static int getLinkStopStartMinute(Link link, int index) {
        ScheduleEntry stop = findLinkStopByIndex(link, index);
        return stop != null ? stop.startMinute : -1;
    }

    public static Transfer getTransferFrom(int index) {
        return transferFroms.get(index);
    }

    public static Transfer getTransferTo(int index) {
        return transferTos.get(index);
    }

    public static Group getWay(int index) {
        return ways.get(index);
    }

    /**
     * Like every loader here, it reads only while the list is empty, so a second call does nothing
     * until the list is cleared; a missing file leaves the list empty.
     */
    private static void loadBeforeHolidays() {
        if (beforeHolidays.isEmpty()) {
            String[] lines = readCsvLines("beforeholiday.csv");
            beforeHolidays.addAll(Arrays.asList(lines));
        }
    }

    public static void loadFares() {
        if (fares.isEmpty()) {
            String[] lines = readCsvLines("fare.csv");
            for (String line : lines) {
                fares.add(new Connection(line));
            }
        }
    }

    private static void loadHolidays() {
        if (holidays.isEmpty()) {
            String[] lines = readCsvLines("holiday.csv");
            holidays.addAll(Arrays.asList(lines));
        }
    }

    public static void loadInfo() {
        loadInfoCn();
        loadInfoTw();
        loadInfoEn();
    }

    private static void loadInfoCn() {
        if (infoCn.isEmpty()) {
            String[] lines = readCsvLines("info_cn.csv");
            for (String line : lines) {
                infoCn.add(new StationDetails(line));
            }
        }
    }

    private static void loadInfoEn() {
        if (infoEn.isEmpty()) {
            String[] lines = readCsvLines("info_en.csv");
            for (String line : lines) {
                infoEn.add(new StationDetails(line));
            }
        }
    }

    private static void loadInfoTw() {
        if (infoTw.isEmpty()) {
            String[] lines = readCsvLines("info_tw.csv");
            for (String line : lines) {
                infoTw.add(new StationDetails(line));
            }
        }
    }

    private static void loadLangs() {
        if (langs.isEmpty()) {
            String[] lines = readCsvLines("lang.csv");
            for (String line : lines) {
                langs.add(new Lang(line));
            }
        }
    }

    /**
     * The list is replaced with one sized to the row count, and each row's position is passed in
     * as its index, so getLine(i) returns the object built from row i; links, stations, ways and
     * transfers follow the same rule.
     */
    private static void loadLines() {
        if (lines.isEmpty()) {
            String[] rows = readCsvLines("line.csv");
            int count = rows.length;
            lines = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                lines.add(new Line(index, rows[index]));
            }
        }
    }

    private static void loadLinks() {
        if (links.isEmpty()) {
            String[] lines = readCsvLines("link.csv");
            int count = lines.length;
            links = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                links.add(new Link(index, lines[index]));
            }
        }
    }

    /**
     * Blank lines are skipped. currentCityData is resolved only after the list is built, so
     * currentCity must already be set.
     */
    public static void loadCities() {
        if (cities.isEmpty()) {
            for (String line : readMmCsv("mmcity.csv")) {
                if (!StringUtil.isEmpty(line)) {
                    cities.add(new ParsedRecord(line));
                }
            }
            currentCityData = findCityByName(currentCity);
        }
    }

    /**
     * The LangCD row lists language codes after its key; start becomes that row's column for
     * langCode (indexOf + 1), or 0 when the code is absent, and rows read before LangCD also use
     * column 0. Every non-blank row, LangCD and LangName included, is stored in all three maps,
     * and parts[2] is read each time, so every row needs at least three fields. Example: with
     * LangCD<,>cn<,>tw<,>en and langCode tw, start is 2, and a row Home<,>A<,>B<,>C maps Home to
     * B, A and B.
     */
    public static void loadLangTable() {
        if (langCodes.isEmpty()) {
            String[] lines = readMmCsv("mmlang.csv");
            int start = 0;
            for (String line : lines) {
                if (StringUtil.isEmpty(line)) {
                    continue;
                }
                String[] parts = StringUtil.split(line, "<,>");
                String langName = parts[0];
                if (StringUtil.isEqual(langName, "LangCD")) {
                    int len = parts.length;
                    langCodes.addAll(Arrays.asList(parts).subList(1, len));
                    start = langCodes.indexOf(langCode) + 1;
                } else if (StringUtil.isEqual(langName, "LangName")) {
                    int len = parts.length;
                    langNamesList.addAll(Arrays.asList(parts).subList(1, len));
                }

                langNames.put(langName, parts[start]);
                langNamesSecond.put(langName, parts[1]);
                langNamesThird.put(langName, parts[2]);
            }
        }
    }

    /**
     * Only currentLang depends on order here: it is looked up after langs has loaded, and stays
     * null when no Lang code equals langCode.
     */
    public static void loadAll() {
        loadLangs();
        loadUnos();
        loadStations();
        loadLines();
        loadWays();
        loadLinks();
        loadTransferFroms();
        loadTransferTos();
        currentLang = findLangByCode(langCode);
    }

    public static void loadPaths() {
        loadPathRail();
        loadPathLatLng();
    }

    private static void loadPathLatLng() {
        if (latLngPaths.isEmpty()) {
            String[] lines = readCsvLines("path_latlng.csv");
            for (String line : lines) {
                latLngPaths.add(new LatLngPath(line));
            }
        }
    }

    private static void loadPathRail() {
        if (railPaths.isEmpty()) {
            String[] lines = readCsvLines("path_rail.csv");
            for (String line : lines) {
                railPaths.add(new RailPath(line));
            }
        }
    }

    /**
     * Binary search over way.entries[left..right], which must be ordered by endMinute. It returns
     * the entry whose endMinute equals the target, or else the lower end of the last two-entry
     * interval, which is the latest entry ending before the target. Example: end minutes 300, 330,
     * 360, 390 at 0..3 and target 350: middle 1 moves left to 1, then 350 < 360 moves right to 2,
     * the gap is 1, and 330 ≠ 350, so the entry ending at 330 is returned.
     */
    private static ScheduleEntry findStopByEndMinute(int targetMinute, int left, int right, Group way) {
        if (left != right) {
            int middle = (left + right) / 2;
            while (true) {
                int stopEndMinute = way.entries.get(middle).endMinute;
                if (targetMinute > stopEndMinute) {
                    left = middle;
                } else if (targetMinute < stopEndMinute) {
                    right = middle;
                } else {
                    break;
                }
                middle = (left + right) / 2;
                if (right - left <= 1) {
                    ScheduleEntry middleStop = way.entries.get(middle);
                    if (targetMinute == middleStop.endMinute) {
                        return middleStop;
                    }
                    return way.entries.get(left);
                }
            }
            return way.entries.get(middle);
        }
        return way.entries.get(left);
    }

    private static void loadSchedules() {
        if (schedules.isEmpty()) {
            String[] lines = readCsvLines("schedule.csv");
            for (String line : lines) {
                schedules.add(new Schedule(line));
            }
        }
    }

    /**
     * Linear scan over all links. The -1 start marks a range with no transfer, while transfer
     * routes put a transfer index there.
     */
    public static List<Range> getLinksEndingAt(int stationIndex) {
        List<Range> ranges = new ArrayList<>();
        for (Link link : links) {
            if (link.toStation == stationIndex) {
                ranges.add(new Range(-1, link.index));
            }
        }
        return ranges;
    }

    private static void loadStations() {
        if (stations.isEmpty()) {
            String[] lines = readCsvLines("station.csv");
            int count = lines.length;
            stations = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                stations.add(new Station(index, lines[index]));
            }
        }
    }

    /**
     * queryDateHolder is a one-element in/out holder: the time in it is moved forward to the
     * chosen departure. The transfer's wait time is added only when newLeg is non-zero, and the
     * query is abandoned when it lies more than 1440 minutes from ServiceState.serviceDate by that
     * measure.
     */
    public static ScheduleEntry findEarliestTrip(int transferIndex, int linkIndex, Date[] queryDateHolder) {
        Link link = getLink(linkIndex);
        if (transferIndex != -1) {
            Transfer transfer = getTransferFrom(transferIndex);
            if (transfer.newLeg != 0) {
                queryDateHolder[0] = DateUtils.addMinutes(queryDateHolder[0], transfer.waitTime);
            }
        }

        if (DateUtils.minutesBetween(queryDateHolder[0], ServiceState.serviceDate) > 1440) {
            return null;
        }

        // Minute of the day measured from ServiceState.referenceDate and reduced modulo 1440.
        // Example: 00:30 gives 30, which the next step turns into 1470, so it compares after a
        // 23:50 departure at 1430.
        int nowMinute = DateUtils.minutesBetween(queryDateHolder[0], ServiceState.referenceDate) % 1440;
        // 凌晨 2 点前的时间接在前一天之后计算
        if (nowMinute < 120) {
            nowMinute += 1440;
        }

        // The day type of the query time picks the link's first (forward) and last (backward)
        // entry indices for that day.
        int dayType = ServiceState.classifyTime(queryDateHolder[0]);
        int forwardIdx = link.forwardIndex.get(dayType);
        int backwardIdx = link.backwardIndex.get(dayType);

        Group way = getWay(link.way);
        if (forwardIdx != -1 && backwardIdx != -1) {
            ScheduleEntry stop;
            // Before the first departure, wait for it. Between the first and last, take the first
            // entry starting at or after now. After the last, move to the next day's first entry.
            // Example: now 1500 with last start 1450 and a next-day first start of 330 gives a
            // wait of 330 + 1440 - 1500 = 270 minutes.
            if (nowMinute < way.entries.get(forwardIdx).startMinute) {
                stop = way.entries.get(forwardIdx);
                queryDateHolder[0] = DateUtils.addMinutes(queryDateHolder[0], stop.startMinute - nowMinute);
            } else if (nowMinute <= way.entries.get(backwardIdx).startMinute) {
                stop = findStopByStartMinute(nowMinute, forwardIdx, backwardIdx, way);
                queryDateHolder[0] = DateUtils.addMinutes(queryDateHolder[0], stop.startMinute - nowMinute);
            } else {
                dayType = ServiceState.classifyTime(DateUtils.addMinutes(queryDateHolder[0], 1440));
                forwardIdx = link.forwardIndex.get(dayType);
                if (forwardIdx == -1) {
                    return null;
                }
                stop = way.entries.get(forwardIdx);
                queryDateHolder[0] = DateUtils.addMinutes(queryDateHolder[0], stop.startMinute + 1440 - nowMinute);
            }

            // Checked again because the wait may have pushed the time more than a day from the
            // service date.
            if (DateUtils.minutesBetween(queryDateHolder[0], ServiceState.serviceDate) > 1440) {
                return null;
            }
            return stop;
        }

        // A type-0 way with no timetable entry for the day gets a synthetic entry built from the
        // current minute and that minute plus link.minutes. The held time is left unchanged, so
        // the only wait is any transfer time already added.
        if (way.type == 0) {
            return new ScheduleEntry(-1, linkIndex, nowMinute, nowMinute + link.minutes);
        }

        return null;
    }

    /**
     * Loads the calendar and schedule tables, then gives each way its offset and count from the
     * WaySchedule with the same code. A way with no match gets count 0, which buildWayStops skips.
     * ways must already be loaded, which init does by calling loadAll first.
     */
    public static void initData() {
        loadWorkdays();
        loadBeforeHolidays();
        loadHolidays();
        loadSchedules();
        loadWaySchedules();
        loadWayTrains();

        for (Group way : ways) {
            WaySchedule ws = findWaySchedule(way.code);
            if (ws == null) {
                way.scheduleCount = 0;
            } else {
                way.offset = ws.offset;
                way.scheduleCount = ws.count;
            }
        }
    }

    /**
     * Backward mirror of findEarliestTrip: it subtracts the transfer wait and moves the held time
     * back to the chosen arrival. The day-distance check takes serviceDate and the query in the
     * opposite order.
     */
    public static ScheduleEntry findLatestTrip(int transferIndex, int linkIndex, Date[] queryDateHolder) {
        Link link = getLink(linkIndex);
        if (transferIndex != -1) {
            Transfer transfer = getTransferTo(transferIndex);
            if (transfer.newLeg != 0) {
                queryDateHolder[0] = DateUtils.addMinutes(queryDateHolder[0], -transfer.waitTime);
            }
        }

        if (DateUtils.minutesBetween(ServiceState.serviceDate, queryDateHolder[0]) > 1440) {
            return null;
        }

        int nowMinute = DateUtils.minutesBetween(queryDateHolder[0], ServiceState.referenceDate) % 1440;
        // 凌晨 2 点前的时间接在前一天之后计算
        if (nowMinute < 120) {
            nowMinute += 1440;
        }

        int dayType = ServiceState.classifyTime(queryDateHolder[0]);
        int forwardIdx = link.forwardIndex.get(dayType);
        int backwardIdx = link.backwardIndex.get(dayType);

        Group way = getWay(link.way);
        if (forwardIdx != -1 && backwardIdx != -1) {
            ScheduleEntry stop;
            // At or after the last arrival, take it. Between the first and last, take the latest
            // arrival at or before now. Before the first arrival, use the previous day's last
            // entry with 1440 taken off. Example: now 400 with a first arrival of 420 and a
            // previous-day last arrival of 1480 moves the time by 1480 - 1440 - 400 = -360
            // minutes.
            if (nowMinute >= way.entries.get(backwardIdx).endMinute) {
                stop = way.entries.get(backwardIdx);
                queryDateHolder[0] = DateUtils.addMinutes(queryDateHolder[0], stop.endMinute - nowMinute);
            } else if (nowMinute >= way.entries.get(forwardIdx).endMinute) {
                stop = findStopByEndMinute(nowMinute, forwardIdx, backwardIdx, way);
                queryDateHolder[0] = DateUtils.addMinutes(queryDateHolder[0], stop.endMinute - nowMinute);
            } else {
                dayType = ServiceState.classifyTime(DateUtils.addMinutes(queryDateHolder[0], -1440));
                backwardIdx = link.backwardIndex.get(dayType);
                if (backwardIdx == -1) {
                    return null;
                }
                stop = way.entries.get(backwardIdx);
                queryDateHolder[0] = DateUtils.addMinutes(queryDateHolder[0], stop.endMinute - 1440 - nowMinute);
            }

            if (DateUtils.minutesBetween(ServiceState.serviceDate, queryDateHolder[0]) > 1440) {
                return null;
            }
            return stop;
        }

        // The synthetic entry ends at now and starts link.minutes earlier.
        if (way.type == 0) {
            return new ScheduleEntry(-1, linkIndex, nowMinute - link.minutes, nowMinute);
        }

        return null;
    }

    /**
     * Skips ways with no schedule rows and ways whose entries are already filled, so repeated
     * calls read no file twice. Each remaining way reads <code>.csv from dataDir as scheduleCount
     * rows of two integers, one entry per row.
     */
    public static void buildWayStops() {
        for (Group way : ways) {
            if (way.scheduleCount == 0) {
                continue;
            }

            if (way.entries != null && way.entries.size() > 0) {
                continue;
            }

            way.entries = new ArrayList<>(way.scheduleCount);
            int[][] table = readTimeTable(way.code + ".csv", way.scheduleCount);
            for (int index = 0; index < way.scheduleCount; index++) {
                way.entries.add(new ScheduleEntry(way.id, table[index]));
            }
        }
        wayStopsBuilt = true;
    }

    /**
     * First city whose code equals the name, or null.
     */
    public static ParsedRecord findCityByName(String cityName) {
        ParsedRecord found = null;
        for (ParsedRecord city : cities) {
            if (StringUtil.isEqual(cityName, city.code)) {
                found = city;
                break;
            }
        }
        return found;
    }

    private static void loadTransferFroms() {
        if (transferFroms.isEmpty()) {
            String[] lines = readCsvLines("transferfrom.csv");
            int count = lines.length;
            transferFroms = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                transferFroms.add(new Transfer(index, lines[index]));
            }
        }
    }

    /**
     * Walks the link's inclusive transfer-from range, where each Transfer names another link. It
     * skips a transfer whose link ends at the station this link starts from. Either bound at -1
     * gives an empty list.
     */
    public static List<Range> getTransferFromRoutes(int linkIndex) {
        List<Range> ranges = new ArrayList<>();
        Link link = getLink(linkIndex);
        int rangeStart = link.transferFromStart;
        if (rangeStart == -1 || link.transferFromEnd == -1) {
            return ranges;
        }

        for (int transferIndex = rangeStart; transferIndex <= link.transferFromEnd; transferIndex++) {
            Transfer transfer = getTransferFrom(transferIndex);
            Link otherLink = getLink(transfer.link);
            if (link.fromStation != otherLink.toStation) {
                ranges.add(new Range(transfer.index, otherLink.index));
            }
        }
        return ranges;
    }

    private static void loadTransferTos() {
        if (transferTos.isEmpty()) {
            String[] lines = readCsvLines("transferto.csv");
            int count = lines.length;
            transferTos = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                transferTos.add(new Transfer(index, lines[index]));
            }
        }
    }

    /**
     * Mirror of getTransferFromRoutes over the transfer-to range; it skips a link that starts at
     * the station this link ends at.
     */
    public static List<Range> getTransferToRoutes(int linkIndex) {
        List<Range> ranges = new ArrayList<>();
        Link link = getLink(linkIndex);
        int rangeStart = link.transferToStart;
        if (rangeStart == -1 || link.transferToEnd == -1) {
            return ranges;
        }

        for (int transferIndex = rangeStart; transferIndex <= link.transferToEnd; transferIndex++) {
            Transfer transfer = getTransferTo(transferIndex);
            Link otherLink = getLink(transfer.link);
            if (link.toStation != otherLink.fromStation) {
                ranges.add(new Range(transfer.index, otherLink.index));
            }
        }
        return ranges;
    }

    private static void loadUnos() {
        if (unos.isEmpty()) {
            String[] lines = readCsvLines("uno.csv");
            for (String line : lines) {
                unos.add(new LineDetail(line));
            }
        }
    }

    /**
     * Binary search like findStopByEndMinute, over startMinute, but on a miss it returns the upper
     * end: the first entry starting after the target. Example: starts 300, 330, 360 at 0..2 and
     * target 340: left moves to 1, middle stays 1, 330 ≠ 340, so the entry starting at 360 is
     * returned.
     */
    private static ScheduleEntry findStopByStartMinute(int targetMinute, int left, int right, Group way) {
        if (left != right) {
            int middle = (left + right) / 2;
            while (true) {
                int stopStartMinute = way.entries.get(middle).startMinute;
                if (targetMinute > stopStartMinute) {
                    left = middle;
                } else if (targetMinute < stopStartMinute) {
                    right = middle;
                } else {
                    break;
                }
                middle = (left + right) / 2;
                if (right - left <= 1) {
                    ScheduleEntry middleStop = way.entries.get(middle);
                    if (targetMinute == middleStop.startMinute) {
                        return middleStop;
                    }
                    return way.entries.get(right);
                }
            }
            return way.entries.get(middle);
        }
        return way.entries.get(left);
    }

    private static void loadWays() {
        if (ways.isEmpty()) {
            String[] lines = readCsvLines("way.csv");
            int count = lines.length;
            ways = new ArrayList<>(count);
            for (int index = 0; index < count; index++) {
                ways.add(new Group(index, lines[index]));
            }
        }
    }

    /**
     * Linear scan over all links; ranges carry -1 as their transfer index.
     */
    public static List<Range> getLinksStartingAt(int stationIndex) {
        List<Range> ranges = new ArrayList<>();
        for (Link link : links) {
            if (link.fromStation == stationIndex) {
                ranges.add(new Range(-1, link.index));
            }
        }
        return ranges;
    }

    private static void loadWaySchedules() {
        if (waySchedules.isEmpty()) {
            String[] lines = readCsvLines("wayschedule.csv");
            for (String line : lines) {
                waySchedules.add(new WaySchedule(line));
            }
        }
    }

    /**
     * Smallest computeLinkTimeMin value over links leaving the station; links that give -1 are
     * ignored, and -1 is returned when no link gives a value.
     */
    public static int getMinLinkTime(int stationIndex, String timeType) {
        int dayType = ServiceState.dayTypeOf(timeType);
        int bestTime = -1;
        for (Link link : links) {
            if (link.fromStation == stationIndex) {
                int candidate = computeLinkTimeMin(link, dayType);
                if (candidate == -1) {
                    continue;
                }
                if (bestTime == -1 || bestTime > candidate) {
                    bestTime = candidate;
                }
            }
        }
        return bestTime;
    }

    private static void loadWayTrains() {
        if (wayTrains.isEmpty()) {
            String[] lines = readCsvLines("waytrain.csv");
            for (String line : lines) {
                wayTrains.add(new WayTrain(line));
            }
        }
    }

    /**
     * For a type-0 way, each onward transfer gives the onward link's first start minus the wait
     * minus this link's minutes, and the smallest is kept. Example: first start 330, wait 3 and
     * link minutes 5 give 322. For other ways, the candidate is this link's own forward start
     * minute.
     */
    private static int computeLinkTimeMin(Link link, int dayType) {
        int minTime = -1;
        int candidate;
        if (getWay(link.way).type == 0) {
            List<Range> transferRoutes = getTransferFromRoutes(link.index);
            for (int routeIndex = 0; routeIndex < transferRoutes.size(); routeIndex++) {
                Range route = transferRoutes.get(routeIndex);
                Link firstLink = getLink(route.end);
                Transfer transfer = getTransferFrom(route.start);
                // An onward link with no trips that day (-1) gives no candidate.
                int firstStart = getLinkStopStartMinute(firstLink, dayType);
                if (firstStart == -1) {
                    continue;
                }
                candidate = firstStart
                        - transfer.waitTime
                        - link.minutes;
                if (minTime == -1 || minTime > candidate) {
                    minTime = candidate;
                }
            }
        } else {
            candidate = getLinkStopStartMinute(link, dayType);
            if (candidate != -1) {
                minTime = candidate;
            }
        }
        return minTime;
    }

    private static void loadWorkdays() {
        if (workdays.isEmpty()) {
            String[] lines = readCsvLines("workday.csv");
            workdays.addAll(Arrays.asList(lines));
        }
    }

    /**
     * Each language list is searched by the station's name; findInfoByName never returns null, so
     * missing records just give default fields to pickLocalizedName, which needs currentLang set.
     */
    public static StationDetails getStationInfo(int stationIndex) {
        StationDetails info = new StationDetails();
        String stationCode = stations.get(stationIndex).name;

        StationDetails cn = findInfoByName(infoCn, stationCode);
        StationDetails tw = findInfoByName(infoTw, stationCode);
        StationDetails en = findInfoByName(infoEn, stationCode);

        info.exitText = pickLocalizedName(cn.exitText, tw.exitText, en.exitText);
        info.exitUrl = pickLocalizedName(cn.exitUrl, tw.exitUrl, en.exitUrl);
        info.facilityText = pickLocalizedName(cn.facilityText, tw.facilityText, en.facilityText);
        info.facilityUrl = pickLocalizedName(cn.facilityUrl, tw.facilityUrl, en.facilityUrl);
        info.floorUrl = pickLocalizedName(cn.floorUrl, tw.floorUrl, en.floorUrl);
        return info;
    }

    /**
     * A missing file gives an empty array, so the caller's list stays empty and a later call will
     * try again. The text is trimmed before splitting, so leading and trailing whitespace does not
     * become extra rows.
     */
    public static String[] readCsvLines(String fileName) {
        String[] rows = new String[0];
        String filePath = FileUtil.join(dataDir, fileName);
        if (FileUtil.exists(filePath)) {
            String content = AppContext.readText(filePath).trim();
            rows = StringUtil.splitLines(content);
        }
        return rows;
    }

    /**
     * Order of choice: for cn, cn then tw then en (en even if empty); for tw, tw then cn then en;
     * otherwise en first, then tw before cn when the fallback is tw, else cn before tw. Example:
     * current en with an empty English name, fallback tw and a Taiwan name X gives X. When nothing
     * applies, the result is the empty string.
     */
    public static String pickLocalizedName(String cnName, String twName, String enName) {
        String result = "";
        Lang lang = currentLang;
        final String currentLangCode = lang.localeCode, fallbackLangCode = lang.fallbackCode;
        if (StringUtil.isEqual(currentLangCode, "cn")) {
            if (!StringUtil.isEmpty(cnName)) {
                result = cnName;
            } else if (StringUtil.isEmpty(twName)) {
                result = enName;
            } else {
                result = twName;
            }
        } else if (StringUtil.isEqual(currentLangCode, "tw")) {
            if (!StringUtil.isEmpty(twName)) {
                result = twName;
            } else if (!StringUtil.isEmpty(cnName)) {
                result = cnName;
            } else {
                result = enName;
            }
        } else if (!StringUtil.isEmpty(enName)) {
            result = enName;
        } else if (StringUtil.isEqual(fallbackLangCode, "tw")) {
            if (!StringUtil.isEmpty(twName)) {
                result = twName;
            } else if (!StringUtil.isEmpty(cnName)) {
                result = cnName;
            }
        } else if (!StringUtil.isEmpty(cnName)) {
            result = cnName;
        } else if (!StringUtil.isEmpty(twName)) {
            result = twName;
        }
        return result;
    }

    /**
     * Unlike readCsvLines, there is no existence check before reading.
     */
    public static String[] readMmCsv(String fileName) {
        String filePath = FileUtil.join(mmDir, fileName);
        String content = AppContext.readText(filePath).trim();
        return StringUtil.splitLines(content);
    }

    /**
     * The argument is used as a row key of the language table; the second-column value is used
     * when StringUtil.isEmpty reports the first lookup empty.
     */
    public static String getLangName(String langCode) {
        String name = langNames.get(langCode);
        return StringUtil.isEmpty(name) ? langNamesSecond.get(langCode) : name;
    }

    /**
     * Asks AppContext for lineCount rows of two integers each.
     */
    public static int[][] readTimeTable(String fileName, int lineCount) {
        String filePath = FileUtil.join(dataDir, fileName);
        return AppContext.readIntTable(filePath, lineCount, 2);
    }

    /**
     * Largest computeLinkTimeMax value over links arriving at the station, or -1 when none gives a
     * value.
     */
    public static int getMaxLinkTime(int stationIndex, String dateType) {
        int dayType = ServiceState.dayTypeOf(dateType);
        int bestTime = -1;
        for (Link link : links) {
            if (link.toStation == stationIndex) {
                int candidate = computeLinkTimeMax(link, dayType);
                if (candidate == -1) {
                    continue;
                }
                if (bestTime == -1 || bestTime < candidate) {
                    bestTime = candidate;
                }
            }
        }
        return bestTime;
    }

    /**
     * The clears come first so that every loader's isEmpty guard lets it read the new city's
     * files. resetWayStops runs before clearStationsData, which empties the ways it walks. The
     * city and language tables load before loadAll, and initData runs after it because it writes
     * onto the loaded ways. Way stops are not built here.
     */
    public static void init(String cityCode, String langCode, String mmDir, String dataDir) {
        clearInfos();
        clearRailPaths();
        resetWayStops();
        clearSchedules();
        clearFares();
        clearStationsData();
        clearLangTables();
        clearCities();

        TransitData.currentCity = cityCode;
        TransitData.langCode = langCode;
        TransitData.mmDir = mmDir;
        TransitData.dataDir = dataDir;

        loadCities();
        loadLangTable();
        loadAll();
        loadFares();
        initData();
    }

    /**
     * For a type-0 way, each incoming transfer gives the previous link's last arrival plus the
     * wait plus this link's minutes, and the largest is kept. Example: 1430 + 3 + 5 = 1438. For
     * other ways, the candidate is this link's own backward end minute.
     */
    private static int computeLinkTimeMax(Link link, int dayType) {
        int maxTime = -1;
        int candidate;
        if (getWay(link.way).type == 0) {
            List<Range> transferRoutes = getTransferToRoutes(link.index);
            for (int routeIndex = 0; routeIndex < transferRoutes.size(); routeIndex++) {
                Range route = transferRoutes.get(routeIndex);
                Link lastLink = getLink(route.end);
                Transfer transfer = getTransferTo(route.start);
                int lastArrival = getLinkArrivalMinute(lastLink, dayType);
                if (lastArrival == -1) {
                    continue;
                }
                candidate = lastArrival
                        + transfer.waitTime
                        + link.minutes;
                if (maxTime == -1 || maxTime < candidate) {
                    maxTime = candidate;
                }
            }
        } else {
            candidate = getLinkArrivalMinute(link, dayType);
            if (candidate != -1) {
                maxTime = candidate;
            }
        }
        return maxTime;
    }

    /**
     * Returns a fresh empty StationDetails rather than null when no code matches.
     */
    public static StationDetails findInfoByName(List<StationDetails> list, String infoName) {
        StationDetails found = new StationDetails();
        for (StationDetails item : list) {
            if (StringUtil.isEqual(infoName, item.code)) {
                found = item;
                break;
            }
        }
        return found;
    }

    public static Line getLine(int index) {
        return lines.get(index);
    }

    public static void clearFares() {
        fares.clear();
    }

    /**
     * Resolves the line's unoCode through findUnoByName, so it returns null when the code is empty
     * or unmatched.
     */
    public static LineDetail getUnoByLine(int lineIndex) {
        Line line = getLine(lineIndex);
        return findUnoByName(line.unoCode);
    }

    public static void clearInfos() {
        infoCn.clear();
        infoTw.clear();
        infoEn.clear();
    }

    public static Link getLink(int index) {
        return links.get(index);
    }

    public static void clearCities() {
        currentCityData = null;
        cities.clear();
    }

    /**
     * Null for a null range or an end of -1; otherwise the link that the range ends on.
     */
    public static Link getLinkOfRoute(Range range) {
        return range != null && range.end != -1 ? getLink(range.end) : null;
    }

    public static void clearLangTables() {
        langNamesThird.clear();
        langNamesSecond.clear();
        langNames.clear();
        langNamesList.clear();
        langCodes.clear();
    }

    /**
     * Every rail path on the given line that joins the two codes contributes its point paths: in
     * stored order when it runs start to end, and reversed when it is stored the other way.
     * Example: a reversed path with indices 4..6 adds 6, 5, 4. Results from several matches are
     * concatenated.
     */
    public static List<LatLngPath> findRailPaths(String wayType, String startCode, String endCode) {
        List<LatLngPath> paths = new ArrayList<>();
        for (RailPath path : railPaths) {
            if (StringUtil.isEqual(path.line, wayType)) {
                if (StringUtil.isEqual(path.fromCode, startCode) && StringUtil.isEqual(path.toCode, endCode)) {
                    for (int index = path.startIndex; index <= path.endIndex; index++) {
                        paths.add(latLngPaths.get(index));
                    }
                } else if (StringUtil.isEqual(path.fromCode, endCode) && StringUtil.isEqual(path.toCode, startCode)) {
                    for (int index = path.endIndex; index >= path.startIndex; index--) {
                        paths.add(latLngPaths.get(index));
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Clears currentLang along with the network lists, so pickLocalizedName cannot run until
     * loadAll sets it again.
     */
    public static void clearStationsData() {
        currentLang = null;
        transferTos.clear();
        transferFroms.clear();
        links.clear();
        ways.clear();
        lines.clear();
        stations.clear();
        unos.clear();
        langs.clear();
    }

    public static Lang findLangByCode(String langCode) {
        Lang found = null;
        for (Lang lang : langs) {
            if (StringUtil.isEqual(langCode, lang.code)) {
                found = lang;
                break;
            }
        }
        return found;
    }

    public static void clearRailPaths() {
        railPaths.clear();
        latLngPaths.clear();
    }

    /**
     * Only the argument is upper-cased, so stored codes match only if they are already upper case;
     * an empty name returns null.
     */
    public static LineDetail findUnoByName(String unoName) {
        if (!StringUtil.isEmpty(unoName)) {
            String upperName = unoName.toUpperCase();
            for (LineDetail uno : unos) {
                if (StringUtil.isEqual(upperName, uno.code)) {
                    return uno;
                }
            }
        }
        return null;
    }

    public static void clearSchedules() {
        wayTrains.clear();
        waySchedules.clear();
        schedules.clear();
        holidays.clear();
        beforeHolidays.clear();
        workdays.clear();
    }

    public static WaySchedule findWaySchedule(String wayCode) {
        WaySchedule found = null;
        for (WaySchedule ws : waySchedules) {
            if (StringUtil.isEqual(wayCode, ws.code)) {
                found = ws;
                break;
            }
        }
        return found;
    }

    /**
     * Empties each way's entries but keeps the way objects; buildWayStops then refills them,
     * because an empty list no longer counts as built.
     */
    public static void resetWayStops() {
        for (Group way : ways) {
            if (way.entries != null) {
                way.entries.clear();
            }
        }
        wayStopsBuilt = false;
    }

    public static Station getStation(int index) {
        return stations.get(index);
    }

    /**
     * Same rule as findUnoByName: the argument is upper-cased, stored names are compared as they
     * are, and an empty or unmatched name gives null.
     */
    public static Station findStationByName(String stationName) {
        if (!StringUtil.isEmpty(stationName)) {
            String upperName = stationName.toUpperCase();
            for (Station st : stations) {
                if (StringUtil.isEqual(upperName, st.name)) {
                    return st;
                }
            }
        }
        return null;
    }
}
