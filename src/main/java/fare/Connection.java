/*
 * Parses one fare group row and looks up fares in its flattened square table.
 */
package fare;

import app.util.StringUtil;
import java.util.List;

/**
 * One fare group, a row of fare.csv: the way codes it covers, a flat fare (empty = use the
 * table), the station codes of the table, and the n x n table row by row (each joined by ';').
 */
public class Connection {
	public List<String> lines, stations;
	public String fareText;
	private final List<String> fares;

	public Connection(String csvLine) {
		// Limit -1 keeps empty fields, so an empty flat fare still arrives as "" and f[3] exists.
		String[] f = csvLine.split(",", -1);
		lines = StringUtil.toList(f[0]);
		fareText = f[1];
		stations = StringUtil.toList(f[2]);
		fares = StringUtil.toList(f[3]);
	}

	/** Fare from station row i to column j of the table. */
	public float fareBetween(int from, int to) {
		// Row-major index: with 3 stations, from 1 to 2 reads entry 1*3+2 = 5. Each call parses
		// the entry, and a non-numeric entry throws NumberFormatException.
		return Float.parseFloat(fares.get(from * stations.size() + to));
	}
}
