/*
 * Holds one latitude and longitude pair, parsed from the first two comma-separated fields of a CSV
 * line or given directly.
 */
package app.geo;

/** One point of a track, a row of path_latlng.csv: latitude, longitude. */
public class LatLngPath {
	public double latitude, longitude;

	public LatLngPath(String csvLine) {
		String[] f = csvLine.split(",", -1);
		latitude = Double.parseDouble(f[0]);
		longitude = Double.parseDouble(f[1]);
	}

	public LatLngPath(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
