/*
 * Holds, in static fields, the search state that all screens share, and rebuilds it whenever a
 * city is loaded. reloadData reinitializes TransitData and derives the line list and the per-line
 * station sections. It also restores the chosen stations and search settings from AppPreferences.
 * lines, stations, stationGroups and indexTitles stay aligned by index. The remaining helpers
 * handle word spacing, name matching and station ordering.
 */
package app.update;

import android.app.Activity;

import app.core.TransitData;
import app.model.LineDetail;
import app.route.Route;
import app.util.AppContext;
import app.util.StringUtil;
import com.jalvovia.metromantb.MainActivity;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import model.Line;
import model.Station;

/**
 * The search the screens share: chosen stations, time, option, results, and the current city's
 * lines and station sections.
 */
public class ResultStore {
    // Departure and arrival (uno rows of stations); null until chosen.
    public static LineDetail depStation, arrStation;
    // 0 depart, 1 arrive, 2 first train, 3 last train, 4 now.
    public static int timeMode = 4;
    // Null in mode 4 until Search is tapped.
    public static Date timeDate;
    // 0 fastest, 1 fewest transfers.
    public static int routeOption;
    public static List<Route> results = new ArrayList<>();
    /**
     * Index into results of the route being shown; reset to 0 on reload.
     */
    public static int resultIndex;

    // Metro lines of the city (walking links left out), and one station section per line.
    public static List<Line> lines = new ArrayList<>();
    public static List<Line> stations = new ArrayList<>();
    public static List<List<Station>> stationGroups = new ArrayList<>();
    public static List<String> indexTitles = new ArrayList<>();

    /** Word separator: none between CJK words, a space otherwise. */
    public static String separator() {
        return AppPreferences.isEastAsian() ? "" : " ";
    }

    public static String decorate(String text, boolean before, boolean after) {
        return (before ? separator() : "") + text + (after ? separator() : "");
    }

    /** True when the localized name of the code contains the (lower-case) query. */
    public static boolean matches(String code, String query) {
        // Only the name is lower-cased, so the caller must pass the query already in lower case.
        return InfoText.nameOf(code).toLowerCase().contains(query);
    }

    public static void sort(List<Station> stations) {
        // Sorts in place by ascending id.
        Collections.sort(stations, Comparator.comparingInt(station -> station.id));
    }

    /**
     * Loads a city (null: the saved city and language), rebuilds the station sections and restores
     * the saved search; a reload of the loaded city keeps the stations being chosen. The screens
     * of the main activity's tabs are built again from the new data.
     */
    public static void reloadData(Activity activity, String cityCode, String langCode) {
        AppContext.init(activity);
        String city = cityCode != null ? cityCode : AppPreferences.city;
        String lang = langCode != null ? langCode : AppPreferences.lang;
        // Compared before TransitData.init, which changes the current city; the station codes are
        // captured now as well, since their uno rows belong to the old data.
        boolean sameCity = StringUtil.isEqual(city, TransitData.currentCity);
        String dep = sameCity && depStation != null ? depStation.code : AppPreferences.depStation;
        String arr = sameCity && arrStation != null ? arrStation.code : AppPreferences.arrStation;
        TransitData.init(city, lang, "", CityRepository.getDataDir(city));

        // New list objects replace the old ones instead of clearing them, so anyone holding the
        // previous lists keeps the old city's contents.
        lines = new ArrayList<>();
        stations = new ArrayList<>();
        stationGroups = new ArrayList<>();
        indexTitles = new ArrayList<>();
        for (Line line : TransitData.lines) {
            // "WL" in characters 2 and 3 of a line name marks a walking link, which gets no line
            // entry and no section.
            if (line.name.substring(2, 4).equals("WL")) {
                continue;
            }
            lines.add(line);
            stations.add(line);
            List<Station> group = new ArrayList<>();
            for (Integer id : line.stationIds) {
                group.add(TransitData.getStation(id));
            }
            stationGroups.add(group);
            // The index title is the line name from its third character on.
            indexTitles.add(line.name.substring(2));
        }

        // The codes are resolved against the newly loaded data.
        depStation = TransitData.findUnoByName(dep);
        arrStation = TransitData.findUnoByName(arr);
        timeMode = AppPreferences.searchType;
        // A stored time of 0 means no fixed time.
        timeDate = AppPreferences.searchTime == 0 ? null : new Date(AppPreferences.searchTime);
        routeOption = AppPreferences.searchOption;
        results = new ArrayList<>();
        resultIndex = 0;
        // The main activity has no tab screens yet while it starts.
        if (activity instanceof MainActivity && ((MainActivity) activity).topScreen() != null) {
            ((MainActivity) activity).buildTabs();
        }
    }
}
