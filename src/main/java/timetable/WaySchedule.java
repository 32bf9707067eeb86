/*
 * Parses one wayschedule row, giving a way's timetable offset and row count.
 */
package timetable;

/** One row of wayschedule.csv: way code, offset, row count of the way's timetable file. */
public class WaySchedule {
	public String code;
	public int offset, count;

	public WaySchedule(String csvLine) {
		String[] f = csvLine.split(",", -1);
		code = f[0];
		// A non-numeric offset or count throws NumberFormatException.
		offset = Integer.parseInt(f[1]);
		count = Integer.parseInt(f[2]);
	}
}
