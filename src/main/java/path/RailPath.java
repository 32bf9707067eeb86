/*
 * Parses one track-segment row, tying two stations to a span of coordinate rows.
 */
package path;

/**
 * One row of path_rail.csv: line code, from and to station codes, and the inclusive rows of
 * path_latlng.csv that draw the track between them.
 */
public class RailPath {
	public String line, fromCode, toCode;
	/**
	 * Both bounds are inclusive: 10 and 12 mean three rows.
	 */
	public int startIndex, endIndex;

	public RailPath(String csvLine) {
		String[] f = csvLine.split(",", -1);
		line = f[0];
		fromCode = f[1];
		toCode = f[2];
		startIndex = Integer.parseInt(f[3]);
		endIndex = Integer.parseInt(f[4]);
	}
}
