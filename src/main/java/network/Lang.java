/*
 * Holds the language settings of one lang.csv row as strings.
 */
package network;

/** One row of lang.csv: code, locale code (cn/tw/en), fallback code, secondary language. */
public class Lang {
	public String code, localeCode, fallbackCode, secondary;

	public Lang(String csvLine) {
		// Limit -1 keeps an empty last column, so f[3] exists.
		String[] f = csvLine.split(",", -1);
		code = f[0];
		localeCode = f[1];
		fallbackCode = f[2];
		secondary = f[3];
	}
}
