/*
 * Parses one line row and tolerates rows that stop after the code.
 */
package model;

import app.util.StringUtil;
import java.util.List;

/**
 * One row of line.csv: code, uno code, station ids joined by ';'. The row number is the id; a
 * row with the code alone (as the history pseudo-line "#") leaves the rest empty.
 */
public class Line {
	public int id;
	public String name, unoCode;
	public List<Integer> stationIds;

	public Line(int id, String csvLine) {
		String[] f = csvLine.split(",", -1);
		this.id = id;
		name = f[0];
		// Missing columns fall back to "": for the row "#" the split gives one field, so unoCode
		// is "" and stationIds is built from "".
		unoCode = f.length > 1 ? f[1] : "";
		stationIds = StringUtil.toIntList(f.length > 2 ? f[2] : "");
	}
}
