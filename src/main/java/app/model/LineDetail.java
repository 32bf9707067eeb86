/*
 * Splits one CSV row into ten text fields kept exactly as read, with no number parsing.
 */
package app.model;

/**
 * One row of uno.csv, the display and position record of a station, line or way: code (the key),
 * day type, display name, colour (#RRGGBB or empty), latitude, longitude and x, y on the metro
 * map image (0, 0 = not on the map), then the Chinese (simplified, traditional) names; the
 * display name is the English one.
 */
public class LineDetail {
	public String code, dayType, displayName, color, latitude, longitude, x, y, nameCn, nameTw;

	public LineDetail(String csvLine) {
		// The limit -1 keeps trailing empty fields, so a row ending in empty names still yields
		// ten; a row with fewer fields throws.
		String[] f = csvLine.split(",", -1);
		code = f[0];
		dayType = f[1];
		displayName = f[2];
		color = f[3];
		latitude = f[4];
		longitude = f[5];
		x = f[6];
		y = f[7];
		nameCn = f[8];
		nameTw = f[9];
	}
}
