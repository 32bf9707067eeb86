/*
 * Pairs one city's server version with the version installed on the device, as CityRepository
 * reports it. The comparison decides what the city list offers: download, open or update.
 */
package app.city;

import app.update.CityRepository;
import app.util.StringUtil;

/** One city of the server's version list ("code,version"), against what the device holds. */
public class CityItem {
    public String code;
    public int version;
    public String name;

    public CityItem() {
    }

    public CityItem(String line) {
        // Trimming drops a line break, and the limit -1 keeps empty fields; only the first two
        // fields are read, and name stays null until assigned.
        String[] f = line.trim().split(",", -1);
        code = f[0];
        version = Integer.parseInt(f[1]);
    }

    public String getName() {
        return name;
    }

    /** Version on the device, and the server's where it is newer. */
    public String getInfo() {
        int installed = CityRepository.installedVersion(code);
        // Examples: installed 3 and server 5 give "3 → 5"; installed 0 or 6 against server 5 gives
        // the larger number, "5" or "6".
        return version > installed && installed > 0 ? StringUtil.format("%d → %d", installed, version) : StringUtil.format("%d", Math.max(installed, version));
    }

    public boolean isNewer() {
        return version > CityRepository.installedVersion(code);
    }

    public boolean isDownloadable() {
        return CityRepository.installedVersion(code) == 0 && version > 0;
    }

    public boolean isOpenable() {
        return CityRepository.installedVersion(code) > 0;
    }

    public boolean isUpdatable() {
        return isOpenable() && isNewer();
    }

    /** Body of the update prompt. */
    public String getMessage() {
        return StringUtil.format("%s %d", name, version);
    }
}
