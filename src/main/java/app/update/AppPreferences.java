/*
 * Holds the app's settings as public static fields and mirrors them to the default
 * SharedPreferences under versioned keys. loadAll reads four groups in turn (app state, station
 * history, last search and remote config), fills in defaults and writes each group straight back,
 * then derives the mainland and frequent-user flags. Each save method writes one whole group and
 * either commits synchronously or applies asynchronously, depending on its flag. Other classes
 * read the fields directly and change them through the save, sync and add methods, so loadAll has
 * to run before any field is relied on.
 */
package app.update;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.core.TransitData;

import app.util.AppConfig;
import app.util.AppContext;
import app.util.StringUtil;

import model.Station;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 应用配置
 */
public class AppPreferences {

    /**
     * policy: non-zero means set, per hasPolicy; while it is set, each loadAppState raises
     * useCount by one.
     */
    public static int policy;
    public static int useCount;
    public static boolean newMainlandUser;
    // One-time redirect to the city screen (SearchFragment), set by loadAll.
    public static boolean isFrequentUser;

    public static String city;
    public static String lang;

    public static String depStation;
    public static String arrStation;
    public static long searchTime;
    /**
     * searchType defaults to 4 when nothing is stored, and resetSearch sets it to 4 as well.
     */
    public static int searchType;
    public static int searchOption;

    /**
     * Upper-cased station names, oldest first, capped at 50 by addHistoryStation and persisted as
     * one joined string.
     */
    private static final List<String> stationHistory = new ArrayList<>();

    public static String qqNumber;
    public static int googleCount;
    public static int tencentCount;
    public static int bytedanceCount;

    private static final String KEY_APP_POLICY = "KEY_APP_POLICY_202401";
    private static final String KEY_APP_USE = "KEY_APP_USE_202401";
    private static final String KEY_APP_CITY = "KEY_APP_CITY_202401";
    private static final String KEY_APP_LANG = "KEY_APP_LANG_202401";

    private static final String KEY_SEARCH_DEP = "KEY_SEARCH_DEP_202401";
    private static final String KEY_SEARCH_ARR = "KEY_SEARCH_ARR_202401";
    private static final String KEY_SEARCH_TIME = "KEY_SEARCH_TIME_202401";
    private static final String KEY_SEARCH_TYPE = "KEY_SEARCH_TYPE_202401";
    private static final String KEY_SEARCH_OPTION = "KEY_SEARCH_OPTION_202401";

    private static final String KEY_HISTORY_STATION = "KEY_HISTORY_STATION_202401";

    private static final String KEY_CONFIG_QQ = "KEY_CONFIG_QQ_202401";
    private static final String KEY_CONFIG_GOOGLE = "KEY_CONFIG_GOOGLE_202401";
    private static final String KEY_CONFIG_TENCENT = "KEY_CONFIG_TENCENT_202401";
    private static final String KEY_CONFIG_BYTEDANCE = "KEY_CONFIG_BYTEDANCE_202401";

    public static final String[] cityCodes = {
            "bj", "sh", "gz", "sz", "hk", "tb", "am", "nj", "cq", "wh",
            "cd", "tj", "dl", "su", "hz", "zz", "xa", "km", "nb", "cs",
            "cc", "hf", "wx", "sy", "nn", "nc", "qd", "gx", "dg", "sj",
            "xm", "fz", "hb", "gy", "wl", "wz", "jn", "lz", "xz", "cz",
            "hh", "wu", "ty", "tz", "nt", "ly", "jh", "tc", "sx"};

    public static final String[] cityCodesCopy = {
            "bj", "sh", "gz", "sz", "hk", "tb", "am", "nj", "cq", "wh",
            "cd", "tj", "dl", "su", "hz", "zz", "xa", "km", "nb", "cs",
            "cc", "hf", "wx", "sy", "nn", "nc", "qd", "gx", "dg", "sj",
            "xm", "fz", "hb", "gy", "wl", "wz", "jn", "lz", "xz", "cz",
            "hh", "wu", "ty", "tz", "nt", "ly", "jh", "tc", "sx"};

    public static void saveAppState(boolean sync) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putInt(KEY_APP_POLICY, policy);
        editor.putInt(KEY_APP_USE, useCount);
        editor.putString(KEY_APP_CITY, city);
        editor.putString(KEY_APP_LANG, lang);
        applyEditor(editor, sync);
    }
    /**
     * commit writes to disk before returning and reports success; apply updates memory at once and
     * writes in the background.
     */
    private static void applyEditor(SharedPreferences.Editor editor, boolean sync) {
        if (sync) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Stores the values from the remote config straight to preferences with a synchronous commit;
     * the static config fields keep their old values until loadConfig runs again.
     */
    public static void saveConfig(
            String qq, int google,
            int tencent, int bytedance
    ) {
        SharedPreferences.Editor edit = getPrefsEditor();
        edit.putString(KEY_CONFIG_QQ, qq);
        edit.putInt(KEY_CONFIG_GOOGLE, google);
        edit.putInt(KEY_CONFIG_TENCENT, tencent);
        edit.putInt(KEY_CONFIG_BYTEDANCE, bytedance);
        applyEditor(edit, true);
    }

    private static void saveConfigFields(boolean sync) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putString(KEY_CONFIG_QQ, qqNumber);
        editor.putInt(KEY_CONFIG_GOOGLE, googleCount);
        editor.putInt(KEY_CONFIG_TENCENT, tencentCount);
        editor.putInt(KEY_CONFIG_BYTEDANCE, bytedanceCount);
        applyEditor(editor, sync);
    }

    private static void saveHistory(boolean sync) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putString(KEY_HISTORY_STATION, StringUtil.join(stationHistory));
        applyEditor(editor, sync);
    }
    private static void saveSearch(boolean sync) {
        SharedPreferences.Editor editor = getPrefsEditor();
        editor.putString(KEY_SEARCH_DEP, depStation);
        editor.putString(KEY_SEARCH_ARR, arrStation);
        editor.putLong(KEY_SEARCH_TIME, searchTime);
        editor.putInt(KEY_SEARCH_TYPE, searchType);
        editor.putInt(KEY_SEARCH_OPTION, searchOption);
        applyEditor(editor, sync);
    }

    /**
     * ResultStore.depStation and arrStation must be non-null. A null search time is stored as 0.
     */
    public static void syncSearchFromState() {
        // Copies the current search from ResultStore into the fields, keeping stations by code,
        // then commits.
        depStation = ResultStore.depStation.code;
        arrStation = ResultStore.arrStation.code;
        final Date time = ResultStore.timeDate;
        searchTime = time != null ? time.getTime() : 0;
        searchType = ResultStore.timeMode;
        searchOption = ResultStore.routeOption;
        saveSearch(true);
    }

    public static void addHistoryStation(String name) {
        if (StringUtil.isEmpty(name)) {
            return;
        }
        // Upper-casing makes entries match regardless of case, so adding "abc" and then "ABC"
        // leaves one entry.
        final String station = name.toUpperCase();
        // move to end
        stationHistory.remove(station);
        stationHistory.add(station);
        // keep at most 50 entries
        while (stationHistory.size() > 50) {
            // Drops entries from the front, the oldest; adding a 51st distinct station removes the
            // first one.
            stationHistory.remove(0);
        }
        saveHistory(true);
    }

    public static boolean isFrequentUser() {
        // True from the second counted use on, unless the user is flagged as a new mainland user;
        // for example, useCount 2 gives true and 1 gives false.
        return useCount > 1 && !newMainlandUser;
    }

    public static boolean hasPolicy() {
        return policy != 0;
    }

    public static boolean isChinaMainland() {
        return StringUtil.equals("tb", "cn");
    }

    public static boolean isChineseLang() {
        return StringUtil.equals("cn", lang);
    }
    public static boolean isChineseRegion() {
        return isChineseLang() || isTaiwanese();
    }
    public static boolean isEastAsian() {
        return isChineseLang() || isTaiwanese() || isJapanese() || isKorean();
    }
    public static boolean isJapanese() {
        return StringUtil.equals("ja", lang);
    }
    public static boolean isKorean() {
        return StringUtil.equals("ko", lang);
    }
    public static boolean isTaiwanese() {
        return StringUtil.equals("tw", lang);
    }

    public static boolean isChinaLocale() {
        return StringUtil.equals("cn", AppConfig.getSystemLocale());
    }
    public static boolean isChinaFullLocale() {
        return isChinaLocale() && isChineseLang();
    }

    public static void resetSearch() {
        depStation = "";
        arrStation = "";
        searchTime = 0;
        // 4 is the same default searchType that loadSearch uses when no value is stored.
        searchType = 4;
        searchOption = 0;
        saveSearch(true);
    }

    private static String buildCityKey(String cityCode) {
        // For example, city code "sh" becomes the key "AppSH" passed to TransitData.getLangName.
        return StringUtil.format("App%s", cityCode.toUpperCase());
    }

    public static String getCityName() {
        return getCityNameFor(city);
    }

    public static String getCityNameFor(String cityCode) {
        return TransitData.getLangName(buildCityKey(cityCode));
    }

    public static List<Station> getRecentStations() {
        final List<Station> result = new ArrayList<>();
        // Only history entries that start with the upper-cased current city code are considered.
        final String city = AppPreferences.city.toUpperCase();
        // Walks back from the newest entry, so results come newest first; names no longer found in
        // TransitData are skipped, and the list stops at 10.
        for (int i = AppPreferences.stationHistory.size() - 1; i >= 0; i--) {
            String item = AppPreferences.stationHistory.get(i);
            if (item.startsWith(city)) {
                Station station = TransitData.findStationByName(item);
                if (station != null) {
                    result.add(station);
                    if (result.size() >= 10) {
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static String getLangStationName() {
        return lookupStationName(lang);
    }

    public static String lookupStationName(String langCode) {
        // Parallel lists: the index of the matching code in langCodes picks the name in
        // langNamesList, and an unknown code gives an empty string.
        for (int i = 0; i < TransitData.langCodes.size(); i++) {
            if (StringUtil.equals(langCode, TransitData.langCodes.get(i))) {
                return TransitData.langNamesList.get(i);
            }
        }
        return "";
    }

    private static SharedPreferences getPrefs() {
        // Each call fetches the default SharedPreferences from the app context, and each editor is
        // fresh, so a save writes only its own group.
        return PreferenceManager.getDefaultSharedPreferences(AppContext.get());
    }
    private static SharedPreferences.Editor getPrefsEditor() {
        return getPrefs().edit();
    }

    public static void loadAll() {
        // Order matters for the last two lines: useCount must already be loaded and incremented
        // before newMainlandUser is derived, and isFrequentUser reads newMainlandUser.
        loadAppState();
        loadHistory();
        loadSearch();
        loadConfig();

        newMainlandUser = isChinaMainland() && useCount <= 1;
        isFrequentUser = isFrequentUser();
    }

    public static void loadAppState() {
        SharedPreferences prefs = getPrefs();
        policy = prefs.getInt(KEY_APP_POLICY, 0);
        useCount = prefs.getInt(KEY_APP_USE, 0);
        city = prefs.getString(KEY_APP_CITY, "");
        lang = prefs.getString(KEY_APP_LANG, "");

        if (hasPolicy()) {
            // Uses are counted only while a policy is set; the incremented value is saved below,
            // so each load adds one.
            useCount++;
        }
        // An empty or unknown city code is replaced with a default chosen by isChinaMainland.
        if (StringUtil.equals(city, "") || CityRepository.findCityName(city) == null) {
            city = isChinaMainland() ? "sh" : "tb";
        }
        if (StringUtil.equals(lang, "")) {
            // An unset language follows the system locale.
            lang = AppConfig.getSystemLocale();
        }
        // Commit right away so the defaults and the new useCount persist even if nothing else
        // saves.
        saveAppState(true);
    }

    static void loadConfig() {
        SharedPreferences prefs = getPrefs();
        // These defaults apply when no remote config has been saved; writing them back makes the
        // stored values match the fields.
        qqNumber = prefs.getString(KEY_CONFIG_QQ, "100000000");
        googleCount = prefs.getInt(KEY_CONFIG_GOOGLE, 0);
        tencentCount = prefs.getInt(KEY_CONFIG_TENCENT, 0);
        bytedanceCount = prefs.getInt(KEY_CONFIG_BYTEDANCE, 0);
        saveConfigFields(true);
    }

    static void loadHistory() {
        SharedPreferences prefs = getPrefs();
        String str = prefs.getString(KEY_HISTORY_STATION, "");
        stationHistory.clear();
        // Rebuilds the list from the string that saveHistory joined, replacing any entries already
        // in memory.
        stationHistory.addAll(Arrays.asList(StringUtil.split(str)));
        saveHistory(true);
    }

    static void loadSearch() {
        SharedPreferences prefs = getPrefs();
        depStation = prefs.getString(KEY_SEARCH_DEP, "");
        arrStation = prefs.getString(KEY_SEARCH_ARR, "");
        // 0 is also what syncSearchFromState stores when the search time is missing.
        searchTime = prefs.getLong(KEY_SEARCH_TIME, 0);
        searchType = prefs.getInt(KEY_SEARCH_TYPE, 4);
        searchOption = prefs.getInt(KEY_SEARCH_OPTION, 0);
        saveSearch(true);
    }

}
