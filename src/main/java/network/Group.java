/*
 * Parses one way row; its timetable parts are filled in afterwards.
 */
package network;

import app.util.StringUtil;
import java.util.List;
import timetable.ScheduleEntry;

/**
 * One way (a direction of a line), a row of way.csv: code, type (0 = no timetable), line id,
 * delay minutes, offset, station ids and schedule ids (each joined by ';'). The row number is the
 * id; scheduleCount comes from wayschedule.csv and entries from the file named after the code.
 */
public class Group {
	public int id;
	public String code;
	/**
	 * scheduleCount stays 0 until it is set from wayschedule.csv; the constructor does not touch
	 * it.
	 */
	public int type, lineId, delay, offset, scheduleCount;
	/**
	 * Null until filled from the way's timetable file.
	 */
	public List<ScheduleEntry> entries;
	public List<Integer> stationIds;
	public List<String> scheduleIds;

	public Group(int id, String csvLine) {
		// All seven columns must be present; limit -1 keeps an empty schedule-id column, so f[6]
		// exists. A numeric column that fails to parse throws NumberFormatException.
		String[] f = csvLine.split(",", -1);
		this.id = id;
		code = f[0];
		type = Integer.parseInt(f[1]);
		lineId = Integer.parseInt(f[2]);
		delay = Integer.parseInt(f[3]);
		offset = Integer.parseInt(f[4]);
		stationIds = StringUtil.toIntList(f[5]);
		scheduleIds = StringUtil.toList(f[6]);
	}
}
