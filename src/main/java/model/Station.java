/*
 * Parses one station row, keeping the two flags as ints.
 */
package model;

/** One row of station.csv: code, boardable (0/1), alightable (0/1). The row number is the id. */
public class Station {
	public int id;
	public String name;
	public int boardable, alightable;

	public Station(int id, String csvLine) {
		String[] f = csvLine.split(",", -1);
		this.id = id;
		name = f[0];
		// A non-numeric flag throws NumberFormatException.
		boardable = Integer.parseInt(f[1]);
		alightable = Integer.parseInt(f[2]);
	}
}
