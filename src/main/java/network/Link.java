/*
 * Parses one link row. Its transfer ranges point into the Transfer rows, and its two lists hold
 * positions in the way's timetable for each day type.
 */
package network;

import app.util.StringUtil;
import java.util.List;

/**
 * One hop between two neighbouring stations of a way, a row of link.csv: from station, to
 * station, way, ride minutes, cost, the inclusive row ranges of its onward (transferfrom.csv) and
 * feeding (transferto.csv) transfers (-1 = none), then the first and last entry of the way's
 * timetable for each of the ten day types (0-6 Monday-Sunday, 7 workday, 8 before holiday,
 * 9 holiday; -1 = no trips), each joined by ';'. The row number is the index.
 */
public class Link {
	public int index, fromStation, toStation, way, minutes, cost;
	/**
	 * Inclusive row bounds, so start 4 and end 6 cover rows 4, 5 and 6; -1 means no transfers in
	 * that direction.
	 */
	public int transferFromStart, transferFromEnd, transferToStart, transferToEnd;
	public List<Integer> forwardIndex, backwardIndex;

	public Link(int index, String csvLine) {
		// All eleven columns must be present; limit -1 keeps an empty last list, so f[10] exists.
		// Any non-numeric number column throws NumberFormatException.
		String[] f = csvLine.split(",", -1);
		this.index = index;
		fromStation = Integer.parseInt(f[0]);
		toStation = Integer.parseInt(f[1]);
		way = Integer.parseInt(f[2]);
		minutes = Integer.parseInt(f[3]);
		cost = Integer.parseInt(f[4]);
		transferFromStart = Integer.parseInt(f[5]);
		transferFromEnd = Integer.parseInt(f[6]);
		transferToStart = Integer.parseInt(f[7]);
		transferToEnd = Integer.parseInt(f[8]);
		// Columns 9 and 10 hold the two per-day-type lists, in that order.
		forwardIndex = StringUtil.toIntList(f[9]);
		backwardIndex = StringUtil.toIntList(f[10]);
	}
}
