/*
 * Keeps one waytrain.csv row unparsed.
 */
package timetable;

/** One row of waytrain.csv; nothing reads its columns. */
public class WayTrain {
	public String row;

	public WayTrain(String csvLine) {
		row = csvLine;
	}
}
