/*
 * Holds one timed trip of a way; a timetable row builds one without a link.
 */
package timetable;

/**
 * One trip over one link: departure and arrival in minutes after the service day's midnight
 * (1440 and more after midnight).
 */
public class ScheduleEntry {
	/**
	 * Minutes count on past 24:00, so 00:05 after midnight is 1445 and endMinute may exceed 1440.
	 */
	public int wayIndex, linkIndex, startMinute, endMinute;

	public ScheduleEntry(int wayIndex, int linkIndex, int startMinute, int endMinute) {
		this.wayIndex = wayIndex;
		this.linkIndex = linkIndex;
		this.startMinute = startMinute;
		this.endMinute = endMinute;
	}

	/** A row of the way's timetable file: start minute, end minute. */
	public ScheduleEntry(int wayIndex, int[] row) {
		// linkIndex is -1 for entries built from a timetable row, and the row needs at least two
		// values.
		this(wayIndex, -1, row[0], row[1]);
	}
}
