/*
 * Resolves which copy of a city's data is used and what version it is. Downloads sit in numbered
 * version folders under the app's files directory, and the bundled copy is an asset folder named
 * by the city code. installedVersion and getDataDir rescan the folders on each call, so a finished
 * download counts at once.
 */
package app.update;

import app.core.ParsedRecord;
import app.core.TransitData;
import app.util.AppContext;
import app.util.FileUtil;
import app.util.StringUtil;
import java.io.File;
import java.util.Arrays;

/**
 * Where a city's data lives: a downloaded version under the app's files
 * ({files}/{city}/{version}/), else the copy bundled in the assets ({city}/).
 */
public class CityRepository {
    /** Display name of a known city code, or null for an unknown one; usable before any data is loaded. */
    public static String findCityName(String code) {
        // Only codes listed in AppPreferences.cityCodes count; a known code with no stored name
        // falls back to the code itself.
        if (!Arrays.asList(AppPreferences.cityCodes).contains(code)) {
            return null;
        }
        String name = AppPreferences.getCityNameFor(code);
        return StringUtil.isEmpty(name) ? code : name;
    }

    public static String getCityDir(String code) {
        return FileUtil.joinPath(AppContext.get().getFilesDir().getPath(), code);
    }

    /** Newest downloaded version of the city, 0 when none. */
    private static int downloadedVersion(String code) {
        int newest = 0;
        String[] names = new File(getCityDir(code)).list();
        if (names != null) {
            for (String name : names) {
                // Only numeric folder names holding a station.csv count, so a download without
                // that file is ignored; names compare as numbers, so 12 beats 9.
                if (name.matches("\\d+") && FileUtil.exists(FileUtil.joinPath(getCityDir(code), name, "station.csv"))) {
                    newest = Math.max(newest, Integer.parseInt(name));
                }
            }
        }
        return newest;
    }

    /** Version on the device: the newest download, else the bundled one (mmcity.csv), else 0. */
    public static int installedVersion(String code) {
        int downloaded = downloadedVersion(code);
        if (downloaded > 0) {
            return downloaded;
        }
        ParsedRecord city = TransitData.findCityByName(code);
        // The relative path makes FileUtil.exists look in the assets, so the bundled version only
        // counts when the asset data is there.
        return city != null && FileUtil.exists(FileUtil.joinPath(code, "station.csv")) ? Integer.parseInt(city.updated) : 0;
    }

    public static String getDataDir(String code) {
        int downloaded = downloadedVersion(code);
        // Example: complete folders 3 and 5 give {files}/{city}/5; with none, the relative city
        // code is returned and is read from the assets.
        return downloaded > 0 ? FileUtil.joinPath(getCityDir(code), String.valueOf(downloaded)) : code;
    }

    /** The metro map image of the current city. */
    public static String mapImagePath() {
        return FileUtil.joinPath(TransitData.dataDir, "map.png");
    }
}
